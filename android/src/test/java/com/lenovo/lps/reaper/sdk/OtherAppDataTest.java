package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.collector.CollectorServer;

/**
 * J12: the events another app left in its data file (the db13 format) are relayed to the collector
 * when the server config names that app, and the file is removed once they are all sent.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAppDataTest extends HostTestBase {

	private File dataFile;

	@Override
	protected void beforeLaunch() throws Exception {
		String other = "OTHERTOKEN:com.example.othergame::-1:2";
		collector.setServerConfig("GAME0001TOKEN", "[{\"OtherAPPInfo\":\"" + other + "\"},{\"ServerUrl\":\""
				+ collector.baseUrl() + "\"},{\"ConfigServerUrl\":\"" + collector.baseUrl() + "\"}]");
		app.getSharedPreferences("reaper", 0).edit().putString("OtherAPPInfo", other).commit();
		File dataDir = new File(app.getCacheDir(), "othergame");
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.othergame";
		pi.versionName = "2.0";
		pi.versionCode = 2;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.dataDir = dataDir.getAbsolutePath();
		shadowOf(app.getPackageManager()).installPackage(pi);
		new File(dataDir, "files").mkdirs();
		dataFile = new File(dataDir, "files/lenovo_reaper.db13");
		writeDb13(dataFile, 2);
	}

	@Test
	public void otherAppsEventsAreRelayed() throws Exception {
		tracker.dispatchOtherAppData();
		await("relayed events", () -> !collector.received("/reaper/server/post3").isEmpty());
		CollectorServer.Received relay = collector.received("/reaper/server/post3").get(0);
		assertEquals(2, relay.text().split("\n", -1).length - 1);
		assertFalse(dataFile.exists());
	}

	/** A db13 file as the other app's SDK keeps it: the StorageIndex header, then one 4096-byte slot per event. */
	private static void writeDb13(File file, int events) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(4096 * (events + 1));
		for (char c : "ReaperSDK".toCharArray()) {
			b.putChar(c);
		}
		b.putInt(1);
		b.putInt(events).putInt(0).putInt(600).putInt(600);
		b.putLong(0).putInt(42).putLong(1L).putLong(1L).putLong(1L).putInt(1);
		for (int i = 0; i < events; i++) {
			b.position(4096 * (i + 1));
			b.putLong(1000L + i).putInt(42);
			putString(b, "dev");
			b.putInt(1).putLong(2L).putLong(3L).putLong(4L).putLong(5L).putInt(0);
			putString(b, "level");
			putString(b, "clear");
			putString(b, "stage" + i);
			b.putDouble(1.0).putInt(0).putInt(0);
			putString(b, null);
			putString(b, null);
			for (int p = 0; p < 10; p++) {
				putString(b, null);
			}
			b.putInt(0);
			putString(b, null);
			b.putInt(0);
			putString(b, null);
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(b.array());
		out.close();
	}

	private static void putString(ByteBuffer b, String s) throws Exception {
		if (s == null) {
			b.putInt(-1);
		} else {
			byte[] bytes = s.getBytes("UTF-8");
			b.putInt(bytes.length).put(bytes);
		}
	}
}
