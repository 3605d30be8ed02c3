/*
 * Defines five parameterless calls that each return a boolean, and carries both ends of the binder
 * transport. Stub unpacks incoming transactions and calls the implementation, and Proxy packs a
 * call into a transaction on a remote binder. Both ends must agree on the descriptor token and the
 * transaction codes, and must write and read the reply in the same order.
 */
package com.lge.wlgaccount.iface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that each app's IBINDER service offers, so that the account service can tell it
 * about account events. Written in the form the AIDL compiler gives.
 */
public interface IWLGAccountService extends IInterface {

	boolean accountAdded() throws RemoteException;

	boolean accountRemoved() throws RemoteException;

	boolean tokenUpdated() throws RemoteException;

	boolean tosUpdated() throws RemoteException;

	boolean userInfoChanged() throws RemoteException;

	public static abstract class Stub extends Binder implements IWLGAccountService {
		private static final String DESCRIPTOR = "com.lge.wlgaccount.iface.IWLGAccountService";

		/**
		 * Codes are consecutive from FIRST_CALL_TRANSACTION and must match on both sides; a method
		 * appended at the end keeps the existing codes, while inserting one shifts all later ones.
		 */
		static final int TRANSACTION_accountAdded = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_accountRemoved = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_tokenUpdated = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_tosUpdated = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_userInfoChanged = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			// Registers this object under DESCRIPTOR, which lets queryLocalInterface in
			// asInterface find it within the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the binder lives in this process, otherwise a proxy that calls it.
		 */
		public static IWLGAccountService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IWLGAccountService) {
				return (IWLGAccountService) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean result;
			switch (code) {
			// Answers the framework's descriptor query without checking an interface token.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_accountAdded:
				// enforceInterface checks the token that Proxy.call writes first, and throws
				// SecurityException on a mismatch.
				data.enforceInterface(DESCRIPTOR);
				result = accountAdded();
				break;
			case TRANSACTION_accountRemoved:
				data.enforceInterface(DESCRIPTOR);
				result = accountRemoved();
				break;
			case TRANSACTION_tokenUpdated:
				data.enforceInterface(DESCRIPTOR);
				result = tokenUpdated();
				break;
			case TRANSACTION_tosUpdated:
				data.enforceInterface(DESCRIPTOR);
				result = tosUpdated();
				break;
			case TRANSACTION_userInfoChanged:
				data.enforceInterface(DESCRIPTOR);
				result = userInfoChanged();
				break;
			default:
				return super.onTransact(code, data, reply, flags);
			}
			// The no-exception marker goes first, then the result as 1 or 0, the order in which
			// Proxy.call reads them with readException and readInt.
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}

		private static class Proxy implements IWLGAccountService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			private boolean call(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make a synchronous call that waits for the reply; readException
					// rethrows an exception that the remote side reported.
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					// Both parcels return to the pool on every path, including a thrown
					// RemoteException.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean accountAdded() throws RemoteException {
				return call(TRANSACTION_accountAdded);
			}

			@Override
			public boolean accountRemoved() throws RemoteException {
				return call(TRANSACTION_accountRemoved);
			}

			@Override
			public boolean tokenUpdated() throws RemoteException {
				return call(TRANSACTION_tokenUpdated);
			}

			@Override
			public boolean tosUpdated() throws RemoteException {
				return call(TRANSACTION_tosUpdated);
			}

			@Override
			public boolean userInfoChanged() throws RemoteException {
				return call(TRANSACTION_userInfoChanged);
			}
		}
	}
}
