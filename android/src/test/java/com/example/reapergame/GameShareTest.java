/*
 * Drives the game-share client through a full session against GameShareService. Robolectric
 * creates the service, and its binder is wrapped in a plain Binder that forwards every
 * transaction. That wrapper is registered as what bindService hands back, so every call and answer
 * crosses a Parcel. The test binds, idles the main looper, registers user and message listeners,
 * has the service report a remote user, sends a move, quits and unbinds. One shared list records
 * every callback in order and is compared as a single string at the end.
 */
package com.example.reapergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.game.GameMessage;
import com.lenovo.game.GameUserInfo;
import com.lenovo.game.GameUserListener;
import com.lenovo.gamesdk.GameShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Game share (003) against the host's stand-in share service, reached as another app's service is:
 * through the binder proxy, every call and answer parcelled.
 */
@RunWith(RobolectricTestRunner.class)
public class GameShareTest {

	@Test
	public void gameShareBindsListsPlayersRelaysMessagesAndQuits() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.lenovo.anyshare.action.START_GAME");
		GameShareService service = Robolectric.buildService(GameShareService.class, intent).create().get();
		// onBind gets the same action intent the service was built with; the stub is kept final so
		// the forwarding binder can reach it.
		final IBinder stub = service.onBind(intent);
		// The system's part: the binder of the service that serves the action, as seen from another process.
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		};
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GameShareService.class), remote);

		GameShare share = new GameShare(app);
		final List<String> seen = new ArrayList<String>();
		GameShare.Bindlistener bindListener = success -> seen.add("bound " + success);
		share.bind(bindListener);
		// bind only starts the connection; the connected callback runs on the main looper, so
		// without this idle the bound entry and the local user would not be there yet.
		shadowOf(Looper.getMainLooper()).idle();
		GameUserInfo local = share.getLocalUser();
		share.addUserListener(new GameUserListener() {
			@Override
			public void onLocalUserChanged(UserEventType eventType, GameUserInfo user) {
				seen.add("local " + eventType + " " + user.online);
			}

			@Override
			public void onRemoteUserChanged(UserEventType eventType, GameUserInfo user) {
				seen.add("remote " + eventType + " " + user.name);
			}
		});
		share.addMessageListener(message -> seen.add(message.getType() + " " + message.getMessage() + " "
				+ message.getFrom().equals(local.id) + " " + message.getTo()));

		// No looper idle follows, so the listener entry and the remote-user list must already
		// reflect this change when the next line reads them.
		service.changeRemoteUser(new GameUserInfo("p2", "Bob", 1, null, true, false, false));
		assertEquals("Bob", share.getRemoteUsers().get(0).name);
		GameMessage move = new GameMessage("move", local.id, "p2");
		move.setMessage("e2e4");
		share.sendMessage(move);
		share.quitGame();
		share.unbind(bindListener);

		// Order matters: the last entry comes after the sent message, so it is produced by
		// quitGame or unbind, and its false shows the local user's online flag cleared.
		assertEquals("[bound true, local ONLINE true, remote ONLINE Bob, move e2e4 true p2, local OFFLINE false]",
				seen.toString());
		// Robolectric records the connection passed to unbindService; the GameShare object itself
		// is that connection.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(share));
	}
}
