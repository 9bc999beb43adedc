/*
 * Defines a Binder interface with one call, execute, which takes no arguments and returns nothing.
 * Stub is the receiving side: on the first call code it checks the descriptor token and runs
 * execute. asInterface returns the local object when the binder lives in this process; otherwise
 * it wraps the binder in Proxy. Proxy writes the same token, sends the call and rethrows any
 * exception recorded in the reply.
 */
package com.mibelor.maid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICntComp extends IInterface {
	public static abstract class Stub extends Binder implements ICntComp {
		private static class Proxy implements ICntComp {

			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			public void execute() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.galtenor.kxqp.ISmtCntComp");
					remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
					// Rethrows here any exception the remote onTransact wrote, so remote failures
					// reach the caller.
					_reply.readException();
					// 没有返回值
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}

		public Stub() {
			// Registering under the descriptor lets queryLocalInterface in asInterface find this
			// object, so callers in the same process skip Proxy.
			this.attachInterface(this, "com.galtenor.kxqp.ISmtCntComp");
		}

		/**
		 * 将服务端的 IBinder对象转换成为客户端的Stub.Proxy接口
		 * 没有使用跨进程时返回stub，
		 * 使用了则返回stub.proxy。
		 * asInterface就是为了实现这样一种方式的 Binder获取
		 */
		public static ICntComp asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.galtenor.kxqp.ISmtCntComp");
			if (iin != null && iin instanceof ICntComp) {
				return (ICntComp) iin;
			}
			return new Stub.Proxy(obj);

		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.galtenor.kxqp.ISmtCntComp");
				return true;
			}
			case FIRST_CALL_TRANSACTION: {
				data.enforceInterface("com.galtenor.kxqp.ISmtCntComp");
				this.execute();
				reply.writeNoException();
				return true;
			}

			}
			return super.onTransact(code, data, reply, flags);
		}

	}

	public void execute() throws RemoteException;
	
}
