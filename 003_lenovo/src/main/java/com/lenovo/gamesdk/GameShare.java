/*
 * Client side of the bound share service, reached through IGameShare. The first bind() issues the
 * one bindService call. onServiceConnected then stores the proxy, registers two binder callback
 * stubs, and reports the outcome to every waiting Bindlistener. getLocalUser, getRemoteUsers,
 * sendMessage and quitGame need that connection. A null service is only logged by Assertions, so
 * the call that follows throws NullPointerException. Remote-user events update the remoteUsers
 * cache and fan out to GameUserListeners, and incoming messages fan out to GameMessageListeners.
 * unbind drops the connection only after the last Bindlistener leaves.
 */
package com.lenovo.gamesdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.game.GameMessage;
import com.lenovo.game.GameMessageListener;
import com.lenovo.game.GameUserInfo;
import com.lenovo.game.GameUserListener;
import com.lenovo.game.GameUserListener.UserEventType;
import com.lenovo.game.IGameMessageListener;
import com.lenovo.game.IGameShare;
import com.lenovo.game.IGameUserListener;
import com.lenovo.game.sdk.internal.Assertions;
import com.lenovo.game.sdk.internal.CopyOnWriteMap;
import com.lenovo.game.sdk.internal.SdkLogger;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * Game share manager class It can be shared data with other gamers
 */
public class GameShare implements ServiceConnection {

	public interface Bindlistener {
		void onBind(boolean isSuccess);
	};

	private final Context context;
	private boolean bound;
	private IGameShare service;
	private Vector<Bindlistener> bindListeners;
	private Vector<GameUserListener> userListeners;
	private Vector<GameMessageListener> messageListeners;
	/**
	 * A CopyOnWriteMap keyed by user id, because binder callbacks write it while app threads
	 * iterate it in addUserListener.
	 */
	private Map<String, GameUserInfo> remoteUsers;
	private GameUserInfo localUser;

	public GameShare(Context context) {
		this.context = context;
		this.bindListeners = new Vector<GameShare.Bindlistener>();
		this.userListeners = new Vector<GameUserListener>();
		this.remoteUsers = new CopyOnWriteMap<String, GameUserInfo>();
		this.messageListeners = new Vector<GameMessageListener>();
	}

	/**
	 * Bind service to share data among users
	 * 
	 * @param listener
	 */
	public void bind(Bindlistener listener) {
		Assertions.ensureNotNull(this.bindListeners);
		this.bindListeners.add(listener);
		// Once connected, a new listener is answered at once with success and no new bind is
		// started.
		if (this.bound) {
			listener.onBind(true);
			return;
		}

		// Only the first waiting listener triggers bindService. Later ones wait in the list, and
		// onServiceConnected notifies them all.
		if (this.bindListeners.size() > 1) {
			return;
		}

		Intent i = new Intent();
		i.setAction("com.lenovo.anyshare.action.START_GAME");
		// Android 5 binds explicit intents only: the package of the app that serves the action.
		ResolveInfo shareApp = GameShare.this.context.getPackageManager().resolveService(i, 0);
		// If no service resolves, the intent stays implicit and is bound as is.
		if (shareApp != null) {
			i.setPackage(shareApp.serviceInfo.packageName);
		}
		// The boolean result is ignored. If binding fails, onServiceConnected never runs and the
		// waiting listeners are never called.
		GameShare.this.context.bindService(i, GameShare.this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Get local game user info
	 * 
	 * @return
	 */
	public GameUserInfo getLocalUser() {
		Assertions.ensureNotNull(this.service);
		// The first successful fetch is cached, and onLocalUserChanged keeps it current
		// afterwards. A RemoteException returns null and caches nothing, so the next call asks the
		// service again.
		if (this.localUser != null) {
			return this.localUser;
		}

		try {
			this.localUser = service.getLocalUser();
			return this.localUser;
		} catch (RemoteException e) {
			return null;
		}
	}

	/**
	 * Get remote game users info
	 * 
	 * @return
	 */
	public List<GameUserInfo> getRemoteUsers() {
		Assertions.ensureNotNull(this.service);
		try {
			// Fetched users are merged into the cache by id. Ids missing from this list are not
			// removed.
			List<GameUserInfo> users = this.service.getRemoteUsers();
			for (GameUserInfo info : users) {
				this.remoteUsers.put(info.id, info);
			}
			return users;
		} catch (RemoteException e) {
			return null;
		}
	}

	/**
	 * Add remote game user changed listener
	 * 
	 * @param listener
	 */
	public void addUserListener(GameUserListener listener) {
		// The known state is replayed as ONLINE events before registering, so a late listener
		// still learns the users already seen.
		if (this.localUser != null) {
			listener.onLocalUserChanged(UserEventType.ONLINE, this.localUser);
		}

		for (GameUserInfo info : this.remoteUsers.values()) {
			listener.onRemoteUserChanged(UserEventType.ONLINE, info);
		}

		this.userListeners.addElement(listener);
	}

	/**
	 * Add message listener
	 * 
	 * @param listener
	 */
	public void addMessageListener(GameMessageListener listener) {
		this.messageListeners.add(listener);
	}

	/**
	 * Send game message through the share service
	 * 
	 * @param gameMessage
	 */
	public void sendMessage(GameMessage gameMessage) {
		Assertions.ensureNotNull(this.service);
		try {
			// RemoteException is swallowed, so the caller cannot tell that delivery failed.
			this.service.sendMessage(gameMessage);
		} catch (RemoteException e) {
		}
	}

	/**
	 * Remove message listener
	 * 
	 * @param listener
	 */
	public void removeMessageListener(GameMessageListener listener) {
		this.messageListeners.removeElement(listener);
	}

	/**
	 * remove user listener
	 * 
	 * @param listener
	 */
	public void removeUserListener(GameUserListener listener) {
		this.userListeners.removeElement(listener);
	}

	/**
	 * Unbind service
	 */
	public void unbind(Bindlistener listener) {
		// unbind only proceeds when the last Bindlistener is removed. Setting bound to false makes
		// the next bind() call bindService again.
		this.bindListeners.remove(listener);
		if (this.bindListeners.size() > 0) {
			return;
		}

		context.unbindService(GameShare.this);
		this.bound = false;
		this.remoteUsers.clear();
	}

	/**
	 * quit game
	 */
	public void quitGame() {
		Assertions.ensureNotNull(this.service);
		try {
			this.service.quitGame();
		} catch (RemoteException e) {
			// ignore
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.ServiceConnection#onServiceConnected(android.content.
	 * ComponentName, android.os.IBinder)
	 */
	@Override
	public void onServiceConnected(ComponentName arg0, IBinder binder) {
		Assertions.ensureNotNull(this.bindListeners);
		// bound is set before the callbacks are registered. If either registration throws, success
		// becomes false, but bound stays true.
		this.bound = true;
		this.service = IGameShare.Stub.asInterface(binder);
		boolean success = true;
		try {
			this.service.addUserListener(this.userListener);
			this.service.addMessageListener(this.messageListener);
		} catch (RemoteException e) {
			success = false;
			SdkLogger.warn("GameShare", "bind shareit service failed!"
					+ e.getMessage());
		}

		// Every waiting listener gets the same result. The list is not cleared, so unbind must
		// remove each one.
		for (Bindlistener l : this.bindListeners) {
			l.onBind(success);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.ServiceConnection#onServiceDisconnected(android.content
	 * .ComponentName)
	 */
	@Override
	public void onServiceDisconnected(ComponentName arg0) {
	}

	IGameUserListener.Stub userListener = new IGameUserListener.Stub() {

		// A random id fixed for the lifetime of this stub, which the service reads through getKey.
		final String key = UUID.randomUUID().toString();

		@Override
		public void onRemoteUserChanged(int eventType, GameUserInfo gameUserInfo)
				throws RemoteException {
			// A code outside 1 to 3 yields null, and the switch then throws NullPointerException
			// before any listener is told. CHANGED falls through the switch and leaves the cache
			// entry as it was.
			UserEventType event = UserEventType.fromInt(eventType);
			switch (event) {
			case ONLINE:
				GameShare.this.remoteUsers.put(gameUserInfo.id, gameUserInfo);
				break;
			case OFFLINE:
				GameShare.this.remoteUsers.remove(gameUserInfo.id);
				break;
			}
			GameShare.this.notifyRemoteUserChanged(event, gameUserInfo);

		}

		@Override
		public void onLocalUserChanged(int eventType, GameUserInfo gameUserInfo)
				throws RemoteException {
			UserEventType event = UserEventType.fromInt(eventType);
			// localUser is replaced on every event, OFFLINE included, so getLocalUser returns the
			// latest info sent.
			GameShare.this.localUser = gameUserInfo;
			GameShare.this.notifyLocalUserChanged(event, gameUserInfo);
		}

		@Override
		public String getKey() throws RemoteException {
			return this.key;
		}
	};

	IGameMessageListener.Stub messageListener = new IGameMessageListener.Stub() {

		final String key = UUID.randomUUID().toString();

		@Override
		public String getKey() throws RemoteException {
			return this.key;
		}

		@Override
		public void onMessage(GameMessage gameMessage) throws RemoteException {
			GameShare.this.dispatchMessage(gameMessage);
		}
	};

	protected void notifyRemoteUserChanged(UserEventType eventType,
			GameUserInfo info) {
		try {
			// The whole loop is inside one try, so a listener that throws ends delivery for the
			// rest. The exception is swallowed, as is any ConcurrentModificationException from
			// Vector's iterator.
			for (GameUserListener listener : this.userListeners) {
				listener.onRemoteUserChanged(eventType, info);
			}
		} catch (Exception e) {
		}
	}

	protected void notifyLocalUserChanged(UserEventType eventType,
			GameUserInfo info) {
		try {
			for (GameUserListener listener : this.userListeners) {
				listener.onLocalUserChanged(eventType, info);
			}
		} catch (Exception e) {
		}
	}

	private void dispatchMessage(GameMessage message) {
		try {
			// The same rule holds for messages: one throwing listener stops delivery to the ones
			// after it.
			for (GameMessageListener listener : this.messageListeners) {
				listener.onMessage(message);
			}
		} catch (Exception e) {
		}
	}

}
