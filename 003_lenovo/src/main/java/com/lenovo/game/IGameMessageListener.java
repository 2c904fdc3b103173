/*
 * Binder stub and proxy for the message listener. The service side holds a Proxy, whose methods
 * write the interface token and arguments into a Parcel, call transact with the method's code, and
 * read back the status and any result. On the game's side, Stub.onTransact checks the token, reads
 * the same values in the same order and calls the implementation.
 */
package com.lenovo.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the share service hands a game the messages of the other players;
 * implemented locally by Stub, called remotely through Stub.Proxy.
 */
public interface IGameMessageListener extends IInterface {

	String getKey() throws RemoteException;

	void onMessage(GameMessage gameMessage) throws RemoteException;

	public static abstract class Stub extends Binder implements IGameMessageListener {

		/**
		 * The interface token the proxy writes and onTransact enforces; both sides must agree.
		 */
		private static final String DESCRIPTOR = "com.lenovo.game.IGameMessageListener";

		/**
		 * Both sides must number the calls the same way; a mismatch sends a message call to getKey
		 * or the reverse.
		 */
		static final int TRANSACTION_getKey = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when caller and listener share a process, else a proxy; null gives null.
		 */
		public static IGameMessageListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Finds an object only when the binder is a Stub in this process, because the
			// constructor attached it under DESCRIPTOR.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IGameMessageListener)) {
				return (IGameMessageListener) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Descriptor query from the framework; it is answered without enforcing the token.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getKey:
				data.enforceInterface(DESCRIPTOR);
				String key = this.getKey();
				// The status is written before the key because Proxy reads them in that order.
				reply.writeNoException();
				reply.writeString(key);
				return true;
			case TRANSACTION_onMessage:
				data.enforceInterface(DESCRIPTOR);
				GameMessage message = data.readInt() != 0 ? GameMessage.CREATOR.createFromParcel(data) : null;
				this.onMessage(message);
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGameMessageListener {

			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getKey() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getKey, data, reply, 0);
					// Rethrows an exception that the listener's side reported in place of a
					// result.
					reply.readException();
					return reply.readString();
				} finally {
					// Recycled in finally so the pooled parcels are returned even if transact
					// throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onMessage(GameMessage gameMessage) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null message travels as a 0 flag, a message as 1 followed by its fields.
					if (gameMessage != null) {
						data.writeInt(1);
						gameMessage.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_onMessage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
