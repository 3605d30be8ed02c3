/*
 * Binder interface with one call, completeCommand(int, String). Stub is the receiving side:
 * asInterface returns the local object when the binder lives in this process, or else wraps it in
 * Proxy. Proxy writes the interface token, the int and then the String, and Stub.onTransact checks
 * the token and reads them in that same order, so the two must change together.
 */
package com.lge.watchstore.lgwsstarter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWatchCommandCallback extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements
			IWatchCommandCallback {
		/**
		 * Both sides compare this string through writeInterfaceToken and enforceInterface, so it
		 * must be identical in every process using the interface.
		 */
		private static final String DESCRIPTOR = "com.lge.watchstore.lgwsstarter.IWatchCommandCallback";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IWatchCommandCallback interface,
		 * generating a proxy if needed.
		 */
		public static IWatchCommandCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Non-null only when the binder is a Stub in this process, so no marshalling is
			// needed.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IWatchCommandCallback))) {
				return ((IWatchCommandCallback) iin);
			}
			return new Proxy(obj);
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
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_completeCommand: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				String _arg1;
				_arg1 = data.readString();
				this.completeCommand(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IWatchCommandCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void completeCommand(int command_id, String jsonMsg)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(command_id);
					_data.writeString(jsonMsg);
					// Flag 0 makes the call synchronous; readException then rethrows any exception
					// the remote side reported.
					mRemote.transact(Stub.TRANSACTION_completeCommand, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * The first user transaction code; both Proxy and onTransact use this constant.
		 */
		static final int TRANSACTION_completeCommand = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void completeCommand(int command_id, String jsonMsg)
			throws RemoteException;
}
