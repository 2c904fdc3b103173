/*
 * Tests ZKConfigurer against an in-process ZooKeeper started by Curator's TestingServer. Values
 * are written through DataManager and read back as typed values through the configurer. Each test
 * gets a fresh server, and a configurer whose constructor map gives lps.port the value "8080". The
 * first test covers typed reads, a subscription that writes this test's port field and reports
 * changes to a listener, and the fallback after a node is deleted. The second covers missing keys,
 * failed conversion and subscribing to a node that does not exist.
 */
package com.lenovo.lps.push.zkconfigurer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.curator.test.TestingServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ZKConfigurerTest {
	private TestingServer server;
	private DataManager manager;
	private ZKConfigurer configurer;

	/**
	 * The subscription writes this field through the field name "port", so it must keep that name.
	 */
	private int port;
	private String name;

	@Before
	public void setUp() throws Exception {
		server = new TestingServer();
		manager = new DataManager(server.getConnectString());
		// The map supplies the value that getValue returns for lps.port once its node is gone, as
		// the end of the first test checks.
		configurer = new ZKConfigurer(server.getConnectString(), Collections.singletonMap("lps.port", "8080"));
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	@Test
	public void saveReadSubscribeAndDelete() throws Exception {
		manager.savaValue("lps.name", "push", "service name");
		manager.savaValue("lps.hosts", Arrays.asList("h1", "h2"));
		manager.savaValue("lps.port", 9090);
		assertEquals("push", configurer.getValue("lps.name", String.class));
		assertEquals(Arrays.asList("h1", "h2"), configurer.getValue("lps.hosts", List.class));
		assertEquals(Integer.valueOf(9090), configurer.getValue("lps.port", Integer.class));

		final BlockingQueue<String> changes = new ArrayBlockingQueue<String>(10);
		configurer.subscibe("lps.port", this, "port", new ConfigChangeListener() {
			public void configChanged(String zkPath, Object data, String fieldName) {
				changes.add(zkPath + " " + fieldName + " " + ((Data) data).getValue());
			}
		});
		// Subscribing fills the field right away with the current stored value, before any change
		// happens.
		assertEquals(9090, port);
		manager.savaValue("lps.port", 9191);
		// The listener reports the dotted key as the path /lps/port, followed by the field name
		// and the new value. poll waits up to 10 seconds and returns null if nothing arrives, so a
		// missed notification fails the test instead of hanging it.
		assertEquals("/lps/port port 9191", changes.poll(10, TimeUnit.SECONDS));
		assertEquals(9191, port);

		manager.delete("/lps/port");
		// With the node deleted, the read falls back to the constructor map's "8080", converted to
		// Integer.
		assertEquals(Integer.valueOf(8080), configurer.getValue("lps.port", Integer.class));
	}

	@Test
	public void missingValuesAndBadValues() throws Exception {
		assertNull(configurer.getValue("lps.none", Integer.class));
		manager.savaValue("lps.name", "not a number");
		try {
			configurer.getValue("lps.name", Integer.class);
			fail("no ConfigException");
		} catch (ConfigException e) {
			// Converting "not a number" to Integer reaches the caller as a ConfigException whose
			// cause is a RuntimeException.
			assertTrue(e.getCause() instanceof RuntimeException);
		}
		try {
			configurer.subscibe("lps.none", this, "name", null);
			fail("no ConfigException");
		} catch (ConfigException e) {
			// ZooKeeper has no such node
		}
	}
}
