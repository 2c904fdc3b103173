/*
 * Checks the server-message round trip. The test queues one app message and one global message on
 * the collector, then sends the game's own message. It then waits until the listener has been
 * called and the notification manager holds exactly one notification. Finally it checks what each
 * side received and that the message request asked for download.
 */
package com.lenovo.lps.reaper.sdk.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lenovo.lps.reaper.sdk.HostTestBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest extends HostTestBase {

	/**
	 * J11: with a listener set, the game's message asks for the server's messages; an app message
	 * goes to the listener and a global one to the notification bar. The emptied separator splits a
	 * message per character, so each field the server sends is one character.
	 */
	@Test
	public void serverMessagesReachTheListenerAndTheNotificationBar() throws Exception {
		// A copy-on-write list lets the listener add entries while await reads the list from
		// another thread.
		List<String> received = new CopyOnWriteArrayList<String>();
		tracker.setOnMsgListener((type, head, body) -> received.add(type + "|" + head + "|" + body));
		// The message URL carries no app key.
		collector.queueMessage(null, "PushAppMessage", "5hbt");
		collector.queueMessage(null, "PushGlobalMessage", "7TC");
		tracker.addUploadMsg("greeting", "hello");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await("messages", () -> !received.isEmpty() && shadowOf(notifications).size() == 1);
		assertEquals("t|h|b", received.get(0));
		// The first request to message2 must carry the query parameter dowload with the value
		// "true".
		assertEquals("true", collector.received("/reaper/server/message2").get(0).query.get("dowload"));
		// The notification is looked up by id 7, and its ticker must be "C". Both values come from
		// one-character fields of the global message queued above.
		Notification shown = shadowOf(notifications).getNotification(7);
		assertEquals("C", shown.tickerText.toString());
	}
}
