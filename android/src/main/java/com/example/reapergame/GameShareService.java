/*
 * Binds games to a shared-game session. The binder hands out the local player and a snapshot of
 * the joined players, and relays each message to every registered message listener. On quit it
 * marks the local player offline, tells the user listeners, and drops all listeners.
 * changeRemoteUser, called on the service object itself, updates the joined players and tells the
 * user listeners.
 */
package com.example.reapergame;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.game.GameMessage;
import com.lenovo.game.GameUserInfo;
import com.lenovo.game.GameUserListener.UserEventType;
import com.lenovo.game.IGameMessageListener;
import com.lenovo.game.IGameShare;
import com.lenovo.game.IGameUserListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the share app's game service (action com.lenovo.anyshare.action.START_GAME), which
 * is another app: it holds the local player and the players who joined the shared game, tells the
 * games' listeners when they change, and relays each message to every listening game.
 */
public class GameShareService extends Service {

	/**
	 * Each service instance gets a random id and uses the device model as the name; quitGame
	 * clears its online flag.
	 */
	private final GameUserInfo localUser = new GameUserInfo(UUID.randomUUID().toString(), Build.MODEL, 0, null,
			true, false, false);
	private final Map<String, GameUserInfo> remoteUsers = new ConcurrentHashMap<String, GameUserInfo>();
	/**
	 * Listeners are keyed by their getKey(), so adding one whose key is already present replaces
	 * the old listener.
	 */
	private final Map<String, IGameUserListener> userListeners = new ConcurrentHashMap<String, IGameUserListener>();
	private final Map<String, IGameMessageListener> messageListeners = new ConcurrentHashMap<String, IGameMessageListener>();

	private final IGameShare.Stub binder = new IGameShare.Stub() {

		@Override
		public GameUserInfo getLocalUser() {
			return localUser;
		}

		@Override
		public List<GameUserInfo> getRemoteUsers() {
			// Returns a copy, so the caller's list does not change as players join or leave.
			return new ArrayList<GameUserInfo>(remoteUsers.values());
		}

		@Override
		public void sendMessage(GameMessage gameMessage) throws RemoteException {
			// A RemoteException from one listener ends the loop and goes back to the sender, so
			// the listeners after it miss that message.
			for (IGameMessageListener listener : messageListeners.values()) {
				listener.onMessage(gameMessage);
			}
		}

		@Override
		public void quitGame() throws RemoteException {
			localUser.online = false;
			for (IGameUserListener listener : userListeners.values()) {
				listener.onLocalUserChanged(UserEventType.OFFLINE.toInt(), localUser);
			}
			// Cleared after notifying, so games must add their listeners again after a quit.
			userListeners.clear();
			messageListeners.clear();
		}

		@Override
		public void addUserListener(IGameUserListener listener) throws RemoteException {
			userListeners.put(listener.getKey(), listener);
		}

		@Override
		public void addMessageListener(IGameMessageListener listener) throws RemoteException {
			messageListeners.put(listener.getKey(), listener);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * A player of another device joins (online) or leaves the shared game.
	 */
	public void changeRemoteUser(GameUserInfo user) throws RemoteException {
		if (user.online) {
			// Keyed by user id. An offline user is removed whether or not it was present, and the
			// listeners are told either way.
			remoteUsers.put(user.id, user);
		} else {
			remoteUsers.remove(user.id);
		}
		int eventType = (user.online ? UserEventType.ONLINE : UserEventType.OFFLINE).toInt();
		for (IGameUserListener listener : userListeners.values()) {
			listener.onRemoteUserChanged(eventType, user);
		}
	}
}
