/*
 * Tests MessageSDK's messaging against a local MessageServer whose auth address is written into
 * Constants before each test. One test takes getInstance and checks that it sends nothing off the
 * cloud. The others build a fresh instance through the private constructor, set private fields by
 * reflection and start registration themselves, by calling requestRegister or through setUserID.
 * The main test covers an acknowledged send, three sends ending in failure without acks, an
 * incoming push and disconnect.
 */
package com.example.reapergame;

import static com.example.reapergame.LenovoIdTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.veltefen.messagesdk.Constants;
import com.veltefen.messagesdk.MessageSDK;
import com.veltefen.messagesdk.entity.CidInfo;
import com.veltefen.messagesdk.entity.MessageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import stubs.servers.MessageServer;

/**
 * The cloud message SDK against the message server stand-in. Off the cloud it stays off; on a
 * cloud device it reads its marker and id files, which a test machine can't hold at their fixed
 * paths, so the cloud test sets what those reads give and starts the SDK's registration itself.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSdkTest {
	private MessageServer server;

	@Before
	public void start() throws Exception {
		server = new MessageServer();
		// Set before any instance exists, so registration goes to this server.
		Constants.SAASAUTH_URL = server.baseUrl() + "auth";
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void offTheCloudTheSdkSendsNothing() {
		MessageSDK sdk = MessageSDK.getInstance("com.example.reapergame", "key");
		assertFalse(sdk.isRunningCloud());
		// Off the cloud, sendMessage returns null instead of a MessageInfo.
		assertNull(sdk.sendMessage("{}", null));
	}

	@Test
	public void registersConnectsSendsWithAckAndResendAndHandsOnPushes() throws Exception {
		// A new instance per test, made through the private two-String constructor, so fields set
		// here reach no other test's object.
		Constructor<MessageSDK> create = MessageSDK.class.getDeclaredConstructor(String.class, String.class);
		create.setAccessible(true);
		MessageSDK sdk = create.newInstance("com.example.reapergame", "key");
		set(sdk, "isRunningCloud", true);
		set(sdk, "cidInfo", new CidInfo("c42", "s7", "m-token"));
		set(sdk, "mGson", new Gson());
		List<String> pushed = new ArrayList<>();
		sdk.setMessageHandler(info -> pushed.add(info.getMid() + ":" + info.getPayload()));
		Method register = MessageSDK.class.getDeclaredMethod("requestRegister");
		register.setAccessible(true);
		// Registration connects in the background; one connection on the server shows it got
		// through.
		register.invoke(sdk);
		waitFor(() -> server.connections() == 1);

		List<String> results = new ArrayList<>();
		// The returned MessageInfo carries the mid that the callback reports.
		MessageInfo sent = sdk.sendMessage("{\"url\":\"x\"}", (ok, mid) -> results.add(ok + ":" + mid));
		waitFor(() -> results.size() == 1);
		assertEquals("true:" + sent.getMid(), results.get(0));
		// The sender is the cid from cidInfo with an m_ prefix, so c42 becomes m_c42.
		assertTrue(server.received().get(0), server.received().get(0).contains("\"from\":\"m_c42\""));

		// without acks the message goes out three times, then fails
		server.setAcking(false);
		// Counting from here isolates the unacknowledged message's copies.
		int before = server.received().size();
		sent = sdk.sendMessage("{\"url\":\"y\"}", (ok, mid) -> results.add(ok + ":" + mid));
		// Polls wall time alone for up to 15 s; if no second result came, reading index 1 below
		// fails.
		long end = System.currentTimeMillis() + 15000;
		while (results.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals("false:" + sent.getMid(), results.get(1));
		// Exactly three copies reached the server: the first send and two resends.
		assertEquals(3, server.received().size() - before);

		server.push("P1", "hello");
		waitFor(() -> pushed.size() == 1);
		assertEquals("P1:hello", pushed.get(0));
		sdk.disConnect();
	}

	@Test
	public void registersWhenTheCidInfoComesAfterTheStart() throws Exception {
		Constructor<MessageSDK> create = MessageSDK.class.getDeclaredConstructor(String.class, String.class);
		create.setAccessible(true);
		MessageSDK sdk = create.newInstance("com.example.reapergame", "key");
		set(sdk, "isRunningCloud", true);
		set(sdk, "cidInfo", new CidInfo("c42", "s7", "m-token"));
		// With cidInfo already set, setUserID alone leads to registration and a connection.
		sdk.setUserID("player7");
		waitFor(() -> server.connections() == 1);
		sdk.disConnect();
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
