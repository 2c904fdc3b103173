/*
 * Binder stub and proxy for the player-change listener. The service calls onRemoteUserChanged or
 * onLocalUserChanged through Proxy, and Stub.onTransact in the game decodes the call and runs the
 * implementation. Both change calls share one wire layout and one sender, userChanged, and differ
 * only in the transaction code; getKey is a plain string round trip.
 */
package com.lenovo.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the share service tells a game that the local or a remote player
 * changed; the event type is GameUserListener.UserEventType as an int.
 */
public interface IGameUserListener extends IInterface {

	void onRemoteUserChanged(int eventType, GameUserInfo gameUserInfo) throws RemoteException;

	void onLocalUserChanged(int eventType, GameUserInfo gameUserInfo) throws RemoteException;

	String getKey() throws RemoteException;

	public static abstract class Stub extends Binder implements IGameUserListener {

		private static final String DESCRIPTOR = "com.lenovo.game.IGameUserListener";

		/**
		 * Both sides must number these calls the same way; on the wire, the two change events
		 * differ only by this code.
		 */
		static final int TRANSACTION_onRemoteUserChanged = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onLocalUserChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getKey = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local Stub when the binder lives in this process and a Proxy otherwise; null
		 * gives null.
		 */
		public static IGameUserListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IGameUserListener)) {
				return (IGameUserListener) iin;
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
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onRemoteUserChanged:
			// Both change codes fall through to one decoder, and the code then picks the method,
			// matching the shared userChanged sender on the Proxy side.
			case TRANSACTION_onLocalUserChanged:
				data.enforceInterface(DESCRIPTOR);
				// The event type must be read first because userChanged writes it before the null
				// flag and the user; reversing the order on either side corrupts both values.
				int eventType = data.readInt();
				GameUserInfo info = data.readInt() != 0 ? GameUserInfo.CREATOR.createFromParcel(data) : null;
				if (code == TRANSACTION_onRemoteUserChanged) {
					this.onRemoteUserChanged(eventType, info);
				} else {
					this.onLocalUserChanged(eventType, info);
				}
				reply.writeNoException();
				return true;
			case TRANSACTION_getKey:
				data.enforceInterface(DESCRIPTOR);
				String key = this.getKey();
				reply.writeNoException();
				// The status goes before the key because Proxy reads them in that order.
				reply.writeString(key);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGameUserListener {

			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onRemoteUserChanged(int eventType, GameUserInfo gameUserInfo) throws RemoteException {
				userChanged(TRANSACTION_onRemoteUserChanged, eventType, gameUserInfo);
			}

			@Override
			public void onLocalUserChanged(int eventType, GameUserInfo gameUserInfo) throws RemoteException {
				userChanged(TRANSACTION_onLocalUserChanged, eventType, gameUserInfo);
			}

			private void userChanged(int code, int eventType, GameUserInfo gameUserInfo) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(eventType);
					if (gameUserInfo != null) {
						data.writeInt(1);
						gameUserInfo.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// The code passed in decides which of the two Stub methods runs on the far
					// side.
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getKey() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getKey, data, reply, 0);
					reply.readException();
					// A null key on the listener's side arrives as null, since parceled strings
					// carry null.
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
