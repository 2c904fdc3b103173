/*
 * Binder interface for a shared game session, with a service-side Stub and a client Proxy over six
 * calls. A client turns the bound IBinder into an IGameShare through asInterface. It then
 * registers user and message listeners, which are Binder objects themselves, so the service can
 * call back into the game. Through the same interface it reads the local and remote players, sends
 * a GameMessage and quits. Each Proxy method writes the token and its arguments, transacts with a
 * fixed code and reads the status and result; onTransact reads them in the same order and calls
 * the implementation.
 */
package com.lenovo.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the share app's game service (bound with action
 * com.lenovo.anyshare.action.START_GAME): the players of the shared game and their messages.
 */
public interface IGameShare extends IInterface {

	GameUserInfo getLocalUser() throws RemoteException;

	List<GameUserInfo> getRemoteUsers() throws RemoteException;

	void sendMessage(GameMessage gameMessage) throws RemoteException;

	void quitGame() throws RemoteException;

	void addUserListener(IGameUserListener listener) throws RemoteException;

	void addMessageListener(IGameMessageListener listener) throws RemoteException;

	public static abstract class Stub extends Binder implements IGameShare {

		private static final String DESCRIPTOR = "com.lenovo.game.IGameShare";

		/**
		 * Six consecutive codes from FIRST_CALL_TRANSACTION in declaration order; Proxy and
		 * onTransact must use the same numbers or a call reaches the wrong method.
		 */
		static final int TRANSACTION_getLocalUser = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getRemoteUsers = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_quitGame = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_addUserListener = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_addMessageListener = IBinder.FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder from this process yields the Stub itself, any other binder yields a Proxy, and
		 * null yields null.
		 */
		public static IGameShare asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof IGameShare)) {
				return (IGameShare) iin;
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
			case TRANSACTION_getLocalUser: {
				data.enforceInterface(DESCRIPTOR);
				GameUserInfo user = this.getLocalUser();
				reply.writeNoException();
				// A null user travels as a 0 flag, a user as 1 followed by its fields.
				if (user != null) {
					reply.writeInt(1);
					user.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getRemoteUsers: {
				data.enforceInterface(DESCRIPTOR);
				List<GameUserInfo> users = this.getRemoteUsers();
				reply.writeNoException();
				// writeTypedList writes an element count (-1 for a null list) and then each user
				// behind a presence flag; Proxy.getRemoteUsers reads this back with
				// createTypedArrayList.
				reply.writeTypedList(users);
				return true;
			}
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				// Mirrors the flag that Proxy.sendMessage writes, so a null message reaches the
				// implementation as null.
				GameMessage message = data.readInt() != 0 ? GameMessage.CREATOR.createFromParcel(data) : null;
				this.sendMessage(message);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_quitGame: {
				data.enforceInterface(DESCRIPTOR);
				this.quitGame();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addUserListener: {
				data.enforceInterface(DESCRIPTOR);
				// The listener crosses as a binder. asInterface turns it back into the same local
				// object when the game runs in this process, and otherwise into a Proxy whose
				// calls go back across the process boundary.
				this.addUserListener(IGameUserListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_addMessageListener: {
				data.enforceInterface(DESCRIPTOR);
				this.addMessageListener(IGameMessageListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGameShare {

			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public GameUserInfo getLocalUser() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getLocalUser, data, reply, 0);
					reply.readException();
					// Reads the flag written in onTransact; 0 yields null, not an empty user.
					return reply.readInt() != 0 ? GameUserInfo.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public List<GameUserInfo> getRemoteUsers() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getRemoteUsers, data, reply, 0);
					reply.readException();
					// A -1 count yields null here, so callers must allow for a null list.
					return reply.createTypedArrayList(GameUserInfo.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void sendMessage(GameMessage gameMessage) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (gameMessage != null) {
						data.writeInt(1);
						gameMessage.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_sendMessage, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void quitGame() throws RemoteException {
				call(TRANSACTION_quitGame, null);
			}

			@Override
			public void addUserListener(IGameUserListener listener) throws RemoteException {
				// Only the listener's binder is sent; a null listener is sent as a null binder.
				call(TRANSACTION_addUserListener, listener != null ? listener.asBinder() : null);
			}

			@Override
			public void addMessageListener(IGameMessageListener listener) throws RemoteException {
				call(TRANSACTION_addMessageListener, listener != null ? listener.asBinder() : null);
			}

			/**
			 * A call with no result: quitGame sends no argument, the add calls send the listener's binder.
			 */
			private void call(int code, IBinder listener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// quitGame sends the token alone; every other code passed here writes the
					// binder, which onTransact reads with readStrongBinder.
					if (code != TRANSACTION_quitGame) {
						data.writeStrongBinder(listener);
					}
					remote.transact(code, data, reply, 0);
					// Rethrows an exception raised on the service side, after which finally
					// recycles the parcels.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
