package com.mibelor.maid.main;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mibelor.maid.main.model.StringArrayParcel;

/**
 * Callback interface the plugin installer gets as a binder from its caller (AIDL style):
 * invoke(flag, strings) reports progress, e.g. flag 2 ["1"] started, flag 1 ["0"|"1"] installing
 * or already installed.
 */
public interface PluginBinder extends IInterface {

    void invoke(int flag, StringArrayParcel data) throws RemoteException;

    abstract class Stub extends Binder implements PluginBinder {
        private static final String DESCRIPTOR = "com.mibelor.maid.main.PluginBinder";
        static final int TRANSACTION_INVOKE = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PluginBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PluginBinder) {
                return (PluginBinder) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_INVOKE) {
                data.enforceInterface(DESCRIPTOR);
                int flag = data.readInt();
                StringArrayParcel parcel = data.readInt() != 0 ? StringArrayParcel.CREATOR.createFromParcel(data) : null;
                invoke(flag, parcel);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements PluginBinder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void invoke(int flag, StringArrayParcel parcel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(flag);
                    if (parcel != null) {
                        data.writeInt(1);
                        parcel.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_INVOKE, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
