package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.cache.DbManager;
import com.lenovo.lps.reaper.sdk.dispatch.AppOnlineConfigTask;
import com.lenovo.lps.reaper.sdk.dispatch.DispatchOtherAppDataTask;
import com.lenovo.lps.reaper.sdk.dispatch.TaskFactory;
import com.lenovo.lps.reaper.sdk.dispatch.UpgradeDispatchTask;
import com.lenovo.lps.reaper.sdk.report.EventReportHandler;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.util.AddressType;
import com.lenovo.lps.reaper.sdk.util.Level;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.collector.CollectorServer;

/**
 * The jobs of 002's analytics classes (its dispatch tasks and the db3 event file reader), run in the
 * example game's process on the SDK that the game started, against the collector stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Reaper002JobsTest extends HostTestBase {

	private static final String OTHER_APP = "com.example.othergame";

	@Override
	protected void beforeLaunch() throws Exception {
		// 002's server config store is a process-wide singleton too.
		Class<?> c = com.lenovo.lps.reaper.sdk.config2.ConfigManager.class;
		Field instance = c.getDeclaredField("instance");
		instance.setAccessible(true);
		Constructor<?> ctor = c.getDeclaredConstructor();
		ctor.setAccessible(true);
		instance.set(null, ctor.newInstance());
		// A server config seen earlier names another game on the device whose events are collected.
		app.getSharedPreferences("reaper", 0).edit().putString("OtherAPPInfo", "OTHERKEY:" + OTHER_APP + "::-1:2").commit();
		// Saved events are not sent as they come: the tests read what the tasks store.
		tracker.stopEventReport();
	}

	/** 002's task factory, given the store and the reporter as its start-up wiring does. */
	private TaskFactory factory() {
		ReportManager reporter = new ReportManager();
		reporter.setHandler(new EventReportHandler());
		TaskFactory factory = new TaskFactory();
		factory.setAnalysisStore(SdkContext.getInstance().getDbManager());
		factory.setSender(reporter);
		return factory;
	}

	private static Event event(String category) {
		ConfigManager config = ConfigManager.getInstance();
		return new Event(config.getContext().getPackageName(), config.getAppToken(), category, "act", "lbl", 1.0,
				config.getUserId(), config.getUserIdClass(), Level.LV0, null);
	}

	/** Reports of other apps' events: unlike the app's own, they carry no CRC header. */
	private int otherAppReports() {
		int n = 0;
		for (CollectorServer.Received r : collector.received("/reaper/server/report3")) {
			if (!r.headers.containsKey("")) {
				n++;
			}
		}
		return n;
	}

	/** Stored events are queued for upload when the app starts, and leave the store once posted. */
	@Test
	public void appStartSendUploadsStoredEvents() throws Exception {
		// The game's start reports its page view on a worker; that report goes first, so that only
		// this task can carry the event out.
		await("start-up report", () -> stored("__PAGEVIEW__").isEmpty());
		TaskFactory factory = factory();
		factory.newEventTask(event("levelup"), true).run();
		assertEquals(1, stored("levelup").size());
		int reports = collector.received("/reaper/server/report3").size();
		factory.newEventSendTask().run();
		await("upload", () -> stored("levelup").isEmpty());
		assertTrue(collector.received("/reaper/server/report3").size() > reports);
	}

	/** Five or more traffic statistics are deflated and encrypted before they are posted. */
	@Test
	public void sendStatisticsUpload() throws Exception {
		DbManager db = SdkContext.getInstance().getDbManager();
		for (int i = 0; i < 5; i++) {
			db.getAnalysisDao().insertOrReplace(new Analysis("s" + i, 1L, 2L, i, 0, 3, 100L, "-60"));
		}
		factory().newAnalysisUploadTask().run();
		// The DES key comes from an emptied time format, so encryption refuses it: nothing is
		// posted and the statistics stay for a later try.
		assertTrue(collector.received("/reaper/server/statis").isEmpty());
		assertEquals(5, db.countAnalysis());
	}

	/** The device-id sync posts the device's own id and keeps the id the server assigns. */
	@Test
	public void deviceIdSync() throws Exception {
		factory().getIdleTask().run();
		// 002's own HTTP code is the platform's URL connection (the SDK's start-up sync uses httpclient).
		List<CollectorServer.Received> sync = new ArrayList<CollectorServer.Received>();
		for (CollectorServer.Received r : collector.received("/reaper/server/didsync")) {
			if (String.valueOf(r.headers.get("User-Agent")).startsWith("[Java")) {
				sync.add(r);
			}
		}
		assertEquals(1, sync.size());
		assertTrue(sync.get(0).text().contains("appkey=GAME0001TOKEN"));
		assertTrue(ConfigManager.getInstance().getDeviceId().startsWith("D"));
	}

	/** The app's online configuration lands in 002's config store. */
	@Test
	public void appOnlineConfig() throws Exception {
		collector.setAppParams("GAME0001TOKEN", "{\"level\":\"7\"}");
		new AppOnlineConfigTask(true).run();
		assertEquals("7", com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getAppConfigValue("level"));
	}

	/** An HTTP probe of a URL and its backup is recorded as a __DETECT__ event once the cache is flushed. */
	@Test
	public void httpDetect() throws Exception {
		TaskFactory factory = factory();
		factory.newDetectTask(collector.baseUrl() + "/probe", collector.baseUrl() + "/backup", AddressType.Http).run();
		factory.newEventTask(null, true).run();
		assertEquals(1, collector.received("/probe").size());
		assertEquals(1, collector.received("/backup").size());
		assertEquals("Http", stored("__DETECT__").get(0).getAction());
	}

	/** The initial event carries the device's hardware description. */
	@Test
	public void initialEvent() throws Exception {
		int before = stored("__INITIAL__").size();
		TaskFactory factory = factory();
		factory.newInitialTask(app).run();
		factory.newEventTask(null, true).run();
		List<Event> initial = stored("__INITIAL__");
		assertEquals(before + 1, initial.size());
		assertEquals("initial", initial.get(initial.size() - 1).getAction());
	}

	/** Another game's db3 event file is taken over, reported and then deleted. */
	@Test
	public void otherAppsDataIsReported() throws Exception {
		File dataFile = new File(installOtherApp(), "files/lenovo_reaper.db3");
		writeDb3(dataFile, "monsterkilled");
		new DispatchOtherAppDataTask(app, false).run();
		assertFalse(dataFile.exists());
		assertEquals(1, otherAppReports());
		File[] left = new File(com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getDataFilePath()).listFiles();
		for (File dir : left) {
			assertEquals(0, dir.listFiles().length);
		}
	}

	/** Another game's event database is taken over, its events relayed in one compressed post, and it is deleted. */
	@Test
	public void otherAppsEventDatabaseIsReported() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File files = new File(installOtherApp(), "files");
		files.mkdirs();
		DbManager other = new DbManager(app, files.getAbsolutePath() + "/");
		other.open();
		other.getEventDao().insert(event("questdone"));
		other.getEventDao().insert(event("questfailed"));
		new DispatchOtherAppDataTask(app, false).run();
		assertFalse(new File(files, "lenovo_reaper.db").exists());
		assertEquals(1, collector.received("/reaper/server/post3").size());
		assertEquals(0, new File(com.lenovo.lps.reaper.sdk.config2.ConfigManager.getInstance().getDataFilePath()).listFiles()[0]
				.listFiles().length);
	}

	/** Event files left by older SDK versions (db3 and db14 formats) are uploaded and removed. */
	@Test
	public void upgradeOfLegacyEventFiles() throws Exception {
		File dir = new File(Environment.getDataDirectory(), "data/" + app.getPackageName() + "/files");
		String suffix = "__2.0__" + OTHER_APP + "__OTHERKEY__b1__1.0__3__2__false";
		File db3 = new File(dir, "lenovo_reaper.db3" + suffix);
		writeDb3(db3, "chestopened");
		File db14 = new File(dir, "lenovo_reaper.db14" + suffix);
		writeDb14(db14, "bossbeaten");
		new UpgradeDispatchTask(app).run();
		assertFalse(db3.exists());
		assertFalse(db14.exists());
		assertEquals(2, otherAppReports());
	}

	/** Installs the other game named in the server config; returns its data folder. */
	private File installOtherApp() {
		File dataDir = new File(app.getCacheDir(), "othergame");
		PackageInfo other = new PackageInfo();
		other.packageName = OTHER_APP;
		other.versionName = "1.0";
		other.versionCode = 3;
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = OTHER_APP;
		other.applicationInfo.dataDir = dataDir.getAbsolutePath();
		shadowOf(app.getPackageManager()).installPackage(other);
		return dataDir;
	}

	/** A db3 file with one pending event: the header, then the 2048-byte record after it. */
	private static void writeDb3(File file, String name) throws Exception {
		file.getParentFile().mkdirs();
		ByteBuffer header = header(4096);
		ByteBuffer record = ByteBuffer.allocate(2048);
		record.putLong(1L).putInt(1);
		putString(record, name);
		record.putInt(0).putLong(1000L).putLong(1000L).putLong(0L).putLong(1L).putInt(7);
		putString(record, "label");
		putString(record, "aid");
		putString(record, "lpsid");
		record.putInt(0).putInt(1);
		for (int i = 0; i < 10; i++) {
			record.putInt(-1);
		}
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		out.write(header.array());
		out.write(record.array());
		out.close();
	}

	/** A db14 file with one pending event: the same header, then one 4096-byte slot per event. */
	private static void writeDb14(File file, String name) throws Exception {
		ByteBuffer b = header(4096 * 2);
		b.position(4096);
		b.putLong(1L).putInt(1);
		putString(b, "dev");
		b.putInt(1).putLong(2L).putLong(3L).putLong(4L).putLong(5L).putInt(0);
		putString(b, name);
		putString(b, "act");
		putString(b, "lbl");
		b.putDouble(1.0).putInt(0).putInt(0);
		for (int i = 0; i < 12; i++) {
			b.putInt(-1);
		}
		b.putInt(0).putInt(-1).putInt(0).putInt(-1);
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		out.write(b.array());
		out.close();
	}

	/** The "ReaperSDK" header with the first level's write pointer one past its read pointer. */
	private static ByteBuffer header(int size) {
		int[] sizes = ConfigManager.getInstance().getLevelEventNums();
		ByteBuffer b = ByteBuffer.allocate(size);
		for (char c : "ReaperSDK".toCharArray()) {
			b.putChar(c);
		}
		b.putInt(1);
		b.putInt(1).putInt(0);
		b.putInt(sizes[0]).putInt(sizes[0]);
		return b;
	}

	private static void putString(ByteBuffer buffer, String s) throws Exception {
		byte[] bytes = s.getBytes("UTF-8");
		buffer.putInt(bytes.length).put(bytes);
	}
}
