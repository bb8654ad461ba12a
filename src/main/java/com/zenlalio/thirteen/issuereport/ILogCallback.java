/*
 * A Binder interface through which the log service reports back. The service holds a Proxy that
 * writes result and arg1 into a Parcel and transacts. The client's Stub receives them in
 * onTransact in the same order and calls actionLogResult on its implementation.
 */
package com.zenlalio.thirteen.issuereport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Progress callback while the log service collects logs (AIDL interface). When result is 1, arg1 is the progress.
 */
public interface ILogCallback extends IInterface {

	public void actionLogResult(int result, int arg1) throws RemoteException;

	public abstract static class Stub extends Binder implements ILogCallback {

		private static final String DESCRIPTOR = "com.zenlalio.thirteen.issuereport.ILogCallback";
		/**
		 * The only method, so it takes the first call code; Proxy and Stub share this constant.
		 */
		static final int TRANSACTION_actionLogResult = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			// Registers under DESCRIPTOR, so asInterface in the same process returns this object
			// without a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ILogCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ILogCallback) {
				return (ILogCallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// Reads the arguments in the order the Proxy wrote them: result first, then arg1.
			case TRANSACTION_actionLogResult:
				data.enforceInterface(DESCRIPTOR);
				int result = data.readInt();
				int arg1 = data.readInt();
				this.actionLogResult(result, arg1);
				// The method returns void, so only the no-exception header is written.
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ILogCallback {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void actionLogResult(int result, int arg1) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(result);
					data.writeInt(arg1);
					// Flags 0, not one-way, so the caller waits until actionLogResult returns on
					// the other side.
					mRemote.transact(TRANSACTION_actionLogResult, data, reply, 0);
					// Rethrows an exception reported by the implementing side.
					reply.readException();
				} finally {
					// Both parcels are recycled even if transact throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
