/*
 * A Binder interface for a log service. A client wraps an IBinder with Stub.asInterface and calls
 * it. The Proxy writes the interface token and the arguments into a Parcel and transacts. The
 * service's Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * implementation, and writes back a no-exception header and the string result. getLogPathById also
 * sends an ILogCallback binder that the service can call back on.
 */
package com.zenlalio.thirteen.issuereport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * System log service (AIDL interface): collects logs for an issue number and returns the log file path.
 * Bound with action "com.zenlalio.thirteen.issuereport.GetLogPathService".
 */
public interface IGetLogPathService extends IInterface {

	public String getLogPathById(int id, ILogCallback callback) throws RemoteException;

	public String getLogPath() throws RemoteException;

	public abstract static class Stub extends Binder implements IGetLogPathService {

		private static final String DESCRIPTOR = "com.zenlalio.thirteen.issuereport.IGetLogPathService";
		/**
		 * Transaction codes follow method order from FIRST_CALL_TRANSACTION. Proxy and Stub must
		 * use the same codes, so inserting a method shifts them on both sides.
		 */
		static final int TRANSACTION_getLogPathById = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getLogPath = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
			// it for callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IGetLogPathService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process the binder is the Stub itself and is returned directly.
			// Otherwise calls go through a Proxy that marshals them into Parcels.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IGetLogPathService) {
				return (IGetLogPathService) iin;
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
			// A descriptor query is answered with DESCRIPTOR.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getLogPathById: {
				// Reads the token written by writeInterfaceToken and throws if it names another
				// interface, so the reads below start at the first argument.
				data.enforceInterface(DESCRIPTOR);
				int id = data.readInt();
				// A null binder from the caller gives a null callback, which matches the Proxy
				// writing null when there is no callback.
				ILogCallback callback = ILogCallback.Stub.asInterface(data.readStrongBinder());
				String result = this.getLogPathById(id, callback);
				// The no-exception header comes before the string; the Proxy's readException
				// consumes it before readString.
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getLogPath: {
				data.enforceInterface(DESCRIPTOR);
				String result = this.getLogPath();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			}
			// Other codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGetLogPathService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public String getLogPathById(int id, ILogCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(id);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// Flags 0 make a synchronous call that blocks until the service replies.
					mRemote.transact(TRANSACTION_getLogPathById, data, reply, 0);
					// Rethrows an exception that the service side wrote into the reply.
					reply.readException();
					return reply.readString();
				} finally {
					// Both parcels go back to the pool whether or not the call threw.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getLogPath() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getLogPath, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
