package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.example.reapergame.GameActivity;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.EventCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.collector.CollectorServer;

/**
 * Each test is one run of the example host game in a fresh app process: the SDK's process-wide
 * singletons are made anew, the collector stand-in listens where the manifest meta-data points the
 * SDK, and the game is launched.
 */
public abstract class HostTestBase {

	/** The SDK's singletons, in the order their constructors look each other up. */
	private static final String[] SINGLETONS = { "config.ConfigManager", "config2.ServerConfigStorage", "SdkContext",
			"device.AppSessionManager", "analytics.ReportTracker", "analytics.ReportStats",
			"analytics.ReportScheduler", "analytics.SingleSendProcessManager", "message.MessageManager",
			"device.DeviceIdentify", "appinfo.AppInfoBridge", "TrackerCore" };

	/** Whether an earlier test of this sandbox ran the SDK (and so built its EventCache). */
	private static boolean ranBefore;

	/** What reaches the platform's own crash handler, which the SDK hands crashes on to. */
	protected final List<Throwable> handedOn = new ArrayList<Throwable>();

	protected CollectorServer collector;
	protected Context app;
	protected ActivityController<GameActivity> game;
	protected final AnalyticsTracker tracker = AnalyticsTracker.getInstance();

	@Before
	public void startGame() throws Exception {
		freshProcess();
		collector = new CollectorServer(0);
		collector.start();
		app = RuntimeEnvironment.getApplication();
		// The manifest names a fixed port; each run gets a free one instead.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("lenovo:customReaperServer", collector.baseUrl());
		// The config server address as a device keeps it from an earlier server config.
		app.getSharedPreferences("reaper", 0).edit().putString("ConfigServerUrl", collector.baseUrl()).commit();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		beforeLaunch();
		game = Robolectric.buildActivity(GameActivity.class).setup();
		ranBefore = true;
	}

	/** Settings a test gives the device before the game starts. */
	protected void beforeLaunch() throws Exception {
	}

	@After
	public void stopCollector() throws Exception {
		tracker.enableReport();
		if (collector != null) {
			collector.stop();
		}
	}

	private static void freshProcess() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName("com.lenovo.lps.reaper.sdk." + name);
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					boolean lazy = f.get(null) == null || name.endsWith("DeviceIdentify") || name.endsWith("AppInfoBridge");
					java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructors()[0];
					ctor.setAccessible(true);
					f.set(null, lazy ? null : ctor.newInstance());
				}
			}
		}
		if (ranBefore) {
			// The event cache reads the configuration when it is built, so it is kept and given the
			// new configuration with an empty queue.
			Object cache = EventCache.getInstance();
			Field config = EventCache.class.getDeclaredField("config");
			config.setAccessible(true);
			config.set(cache, ConfigManager.getInstance());
			Field pending = EventCache.class.getDeclaredField("pendingEvents");
			pending.setAccessible(true);
			((List<?>) pending.get(cache)).clear();
		}
	}

	/** The events the SDK holds in its database. */
	protected List<Event> stored() {
		return new ArrayList<Event>(Arrays.asList(SdkContext.getInstance().getDbManager().queryEvents()));
	}

	protected List<Event> stored(String category) {
		List<Event> out = new ArrayList<Event>();
		for (Event e : stored()) {
			if (category.equals(e.getCategory())) {
				out.add(e);
			}
		}
		return out;
	}

	/** Waits for the SDK's worker threads, running the main looper meanwhile. */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		StringBuilder held = new StringBuilder();
		for (Event e : SdkContext.getInstance().getDbManager().queryEvents()) {
			held.append(' ').append(e.getCategory()).append('/').append(e.getAction()).append('/').append(e.getValue());
		}
		fail("timed out waiting for " + what + "; stored:" + held);
	}
}
