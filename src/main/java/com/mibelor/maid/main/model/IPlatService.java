package com.mibelor.maid.main.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The pay service interface that cloned games bind to (what aidl would generate from
 * IPlatService.aidl with ParcelableMap.aidl): gem count, user info, version, pay request and the
 * game's confirmation of a delivered result.
 */
public interface IPlatService extends IInterface {
    int getGemCount() throws RemoteException;

    ParcelableMap getUserInfo() throws RemoteException;

    String getVersion() throws RemoteException;

    void payReq(String payId, String gameUserId, float amount, String desc) throws RemoteException;

    void sdkConfirmConsumeGem(String clientId) throws RemoteException;

    abstract class Stub extends Binder implements IPlatService {
        private static final String DESCRIPTOR = "com.mibelor.maid.main.model.IPlatService";
        static final int TRANSACTION_getGemCount = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getUserInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_payReq = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_sdkConfirmConsumeGem = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPlatService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPlatService) {
                return (IPlatService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getGemCount:
                    data.enforceInterface(DESCRIPTOR);
                    int count = getGemCount();
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                case TRANSACTION_getUserInfo:
                    data.enforceInterface(DESCRIPTOR);
                    ParcelableMap info = getUserInfo();
                    reply.writeNoException();
                    if (info != null) {
                        reply.writeInt(1);
                        info.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String version = getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                case TRANSACTION_payReq:
                    data.enforceInterface(DESCRIPTOR);
                    payReq(data.readString(), data.readString(), data.readFloat(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sdkConfirmConsumeGem:
                    data.enforceInterface(DESCRIPTOR);
                    sdkConfirmConsumeGem(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPlatService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getGemCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getGemCount, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelableMap getUserInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getUserInfo, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? ParcelableMap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void payReq(String payId, String gameUserId, float amount, String desc) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(payId);
                    data.writeString(gameUserId);
                    data.writeFloat(amount);
                    data.writeString(desc);
                    remote.transact(TRANSACTION_payReq, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sdkConfirmConsumeGem(String clientId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(clientId);
                    remote.transact(TRANSACTION_sdkConfirmConsumeGem, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
