/*
 * Starts memcached on a loopback port, a realm config server over a temp directory, and an
 * embedded Tomcat running the web app, then calls the web app over HTTP with tickets built
 * in-process. tgt builds a TGT from realm(2), st caches that TGT's inner random data and derives a
 * service ticket from it, and get returns the status, the body and the challenge header. realm()
 * reads its keys from SAConfig.currentConfig() on every call, so tickets built after a reload
 * carry the new keys. All tests share one memcached, config server and Tomcat, and each test uses
 * its own user ids, which appear in every memcached key.
 */
package com.lenovo.lps.userservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lenovo.lps.userservice.common.USSValidationUtils;
import com.lenovo.lps.userservice.model.ServiceRealm;
import com.lenovo.lps.userservice.saconfig.SAConfig;
import com.lenovo.lps.userservice.serveragent.user.LpsIdentityInfo;
import com.lenovo.lps.userservice.serveragent.user.UserTicketInfo;
import com.lenovo.lps.userservice.ticket.TGTTicket;
import com.lenovo.lps.userservice.ticket.TicketGenerator;
import com.lenovo.lps.userservice.ticket.TicketInfo;
import com.lenovo.lps.userservice.utils.CryptTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.management.MBeanException;
import javax.management.ObjectName;

import org.apache.catalina.startup.Embedded;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.realmconfig.RealmConfigServer;

/** Online mode: realm config from the config-server stand-in, memcached on loopback. */
public class UserServiceOnlineTest {

	static Process memcached;
	static RealmConfigServer configServer;
	static Embedded tomcat;
	/**
	 * Both ports come from freePort; memcachedPort is also written into the realm's
	 * logout_memcached_hosts, so it must be set before writeRealm runs.
	 */
	static int port, memcachedPort;
	/**
	 * Directory the config server serves realm files from; writeRealm overwrites the files here in
	 * place.
	 */
	static File realms;

	@BeforeClass
	public static void start() throws Exception {
		memcachedPort = freePort();
		// The server listens on loopback over TCP only, since -U 0 turns UDP off, and inheritIO
		// sends its output to the test console.
		memcached = new ProcessBuilder("memcached", "-l", "127.0.0.1", "-p", "" + memcachedPort, "-U", "0", "-u", "nobody")
				.inheritIO().start();
		// Polls up to 50 times, 100 ms apart (about 5 s), until a TCP connect succeeds; if none
		// succeeds the loop simply ends and setup carries on.
		for (int i = 0; i < 50; i++) {
			try {
				new Socket("127.0.0.1", memcachedPort).close();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		// The realm files must exist before the config server starts; port 0 lets it pick a free
		// port, which is read back through getPort.
		realms = Files.createTempDirectory("realms").toFile();
		writeRealm("20E944A6F321D02E10EFCD020546FEFA", "10848E964C4ACEC7E8816698A5A5ACAD", "demo-secret");
		configServer = new RealmConfigServer(0, realms);
		// Set before Launcher.start so the web app finds the config URL when it loads its config.
		System.setProperty("userservice.saConfigUrl", "http://127.0.0.1:" + configServer.getPort() + "/saconfig");
		port = freePort();
		tomcat = Launcher.start(port, "src/main/webapp", null);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stops everything in reverse order of start; waitFor blocks until the memcached process
		// has exited.
		tomcat.stop();
		configServer.stop();
		memcached.destroy();
		memcached.waitFor();
	}

	/**
	 * Writes the realm's properties and its password file. realmAesKey and hmacKey are the keys
	 * tickets are made with, and the JMX test passes other values to change them; a password the
	 * config side refuses makes the reload fail.
	 */
	static void writeRealm(String realmAesKey, String hmacKey, String password) throws Exception {
		String props = "realm=demo.realm\nenabled=1\nrealmid=7\naccept_credential_type=3\n"
				+ "aes=000102030405060708090A0B0C0D0E0F\nhmac=" + hmacKey + "\nticketformat=F\nticketformat_pid=7\n"
				+ "f_category=0\nlogout_memcached_hosts=127.0.0.1:" + memcachedPort + "\nrealm_aes_key=" + realmAesKey + "\n";
		Files.write(new File(realms, "demo.realm.properties").toPath(), props.getBytes("utf-8"));
		Files.write(new File(realms, "demo.realm.pwd").toPath(), password.getBytes("utf-8"));
	}

	/**
	 * Binds port 0 so the OS picks a free port, closes the socket and returns that port's number.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	/** The realm as the account server holds it, with the keys of the loaded config. */
	static ServiceRealm realm(int tokenVersion) {
		ServiceRealm realm = new ServiceRealm();
		realm.setId(7);
		realm.setRealm("demo.realm");
		realm.setTtl(3600);
		realm.setTtlImei(3600);
		realm.setTokenVersion(tokenVersion);
		realm.setEncode(1);
		realm.setFEncryption(1);
		realm.setFValidation(1);
		realm.setRandomDataCheck(1);
		// Both keys come from whichever config is loaded now, so after a JMX reload this realm
		// matches the new config.
		realm.setEncryptAesKey(SAConfig.currentConfig().getRealmAesKey());
		realm.setHmacKey(SAConfig.currentConfig().getHmacKey());
		return realm;
	}

	/**
	 * Every TGT uses the tokenVersion 2 realm, device id "dev-" plus the user id (user 42 gets
	 * dev-42), bind pid 99 and the CS client type. In the tests, category 1 shows as email, 4 as
	 * msisdn, and 2 as a PidTicketInfo user.
	 */
	static TGTTicket tgt(long userId, int category) {
		return TicketGenerator.generateTGT(realm(2), userId, category, "dev-" + userId, 99L, "imei", TicketInfo.CLIENT_CS, null);
	}

	/** A Z (tokenVersion 2) or B (1) service ticket from the TGT, its random data put where the filter reads it. */
	static String st(TGTTicket tgt, int tokenVersion) throws Exception {
		// The random data is cached as hex under USS.InnerST<userId>_<sessionId>, for example
		// USS.InnerST45_<session> for user 45, and the same hex goes into generateST.
		String rd = CryptTool.toHexString(tgt.getInnerSTRandomData());
		memcache("USS.InnerST" + tgt.getUserId() + "_" + tgt.getSessionId(), rd);
		return TicketGenerator.generateST(realm(tokenVersion), tgt, rd, tgt.getSessionId()).getValue();
	}

	static void memcache(String key, String value) {
		// Asserting the result of set makes a failed cache write fail here instead of surfacing
		// later as a 401.
		assertTrue(SAConfig.currentConfig().getSaMemCachedClient().set(key, value));
	}

	/**
	 * Returns the status code, the body with CRLF turned into LF, and the WWW-Authenticate header,
	 * which is null when absent; pass a null header to send none.
	 */
	static String[] get(String path, String header, String value) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		if (header != null)
			c.setRequestProperty(header, value);
		// Codes of 400 and above carry their body in the error stream, which can be null, and the
		// loop below then reads nothing; read returning -1 at end of stream ends the loop.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		return new String[] { "" + c.getResponseCode(), body.toString("utf-8").replace("\r\n", "\n"), c.getHeaderField("WWW-Authenticate") };
	}

	static String q(String ticket) throws Exception {
		// Tickets go into query strings URL-encoded as UTF-8.
		return URLEncoder.encode(ticket, "utf-8");
	}

	@Test
	public void issuedTicketsPassTheFilterInCookieHeaderAndQuery() throws Exception {
		TGTTicket user = tgt(42, 1);
		ServiceRealm realm = realm(2);
		// parseTGT decodes the TGT the way the server would, and the service ticket is derived
		// from the parsed TicketInfo rather than the TGT object. This Z ticket is sent before st
		// has cached any random data for the session, and it still passes as a cookie.
		TicketInfo sent = TicketGenerator.parseTGT(true, user.getValue(), realm.getEncryptAesKey(), null, 0, realm.getHmacKey(), null, 0);
		String rd = CryptTool.toHexString(user.getInnerSTRandomData());
		String[] r = get("/sample", "Cookie", "LPSUST=" + TicketGenerator.generateST(realm, sent, rd, sent.getSessionId()).getValue());
		assertEquals("200", r[0]);
		// The body lists the fields the sample page reads; category 1 shows as
		// credentialsType=email, and 99 shows as getBindPID.
		assertEquals("found UserTicketInfo\nuserId=42\ndeviceId=dev-42\ncredentialsType=email\ngetBindPID=99\n", r[1]);
		// The same user's tickets also pass in an LAS Authorization header (Z) and as an lpsust
		// query parameter (B); a category-2 user's B ticket sent as quoted lpsst in the
		// Authorization header yields a PidTicketInfo.
		assertEquals("200", get("/sample", "Authorization", "LAS LPSUST=" + st(user, 2))[0]);
		assertEquals("200", get("/sample?lpsust=" + q(st(user, 1)), null, null)[0]);
		r = get("/sample", "Authorization", "LenovoAuth lpsst=\"" + st(tgt(43, 2), 1) + "\"");
		assertEquals("found PidTicketInfo\nuserId=43\ndeviceId=dev-43\n", r[1]);
	}

	@Test
	public void ticketOfADeviceWithAnEmptyIdDecodes() throws Exception {
		ServiceRealm realm = realm(2);
		TGTTicket user = TicketGenerator.generateTGT(realm, 55, 1, "", 99L, "imei", TicketInfo.CLIENT_CS, null);
		// An empty device id survives the TGT round trip and reaches the page as an empty deviceId
		// line.
		assertEquals("", TicketGenerator.parseTGT(true, user.getValue(), realm.getEncryptAesKey(), null, 0, realm.getHmacKey(), null, 0).getDeviceId());
		assertTrue(get("/sample?lpsust=" + q(st(user, 2)), null, null)[1].contains("userId=55\ndeviceId=\n"));
	}

	@Test
	public void bTicketKeepsALongDeviceId() throws Exception {
		String device = "356938035643809-0123456789abcdef-0123456789abcdef";
		TGTTicket user = TicketGenerator.generateTGT(realm(2), 56, 1, device, 99L, "imei", TicketInfo.CLIENT_CS, null);
		// The whole long device id comes back unchanged from a B ticket.
		assertTrue(get("/sample?lpsust=" + q(st(user, 1)), null, null)[1].contains("userId=56\ndeviceId=" + device + "\n"));
	}

	@Test
	public void missingOrWrongTicketGets401WithXmlError() throws Exception {
		// With no ticket the app answers 401, an XML body with USS-0532, and a challenge naming
		// the realm and lpsst.
		String[] r = get("/sample", null, null);
		assertEquals("401", r[0]);
		assertEquals("LenovoAuth realm=\"demo.realm\",tn=\"lpsst\"", r[2]);
		assertTrue(r[1], r[1].contains("<Code>USS-0532</Code>"));
		// A category-2 user's Z ticket sent as lpsust gets USS-0540, and the challenge's tn names
		// lpsust, the parameter it came in.
		r = get("/sample?lpsust=" + q(st(tgt(44, 2), 2)), null, null);
		assertEquals("LenovoAuth realm=\"demo.realm\",tn=\"lpsust\"", r[2]);
		assertTrue(r[1], r[1].contains("<Code>USS-0540</Code>"));
		// A B ticket whose body has every A turned into B, sent as lpsst, gets USS-0530.
		r = get("/sample?lpsst=B" + q(st(tgt(44, 2), 1).substring(1).replace('A', 'B')), null, null);
		assertTrue(r[1], r[1].contains("<Code>USS-0530</Code>"));
	}

	@Test
	public void bTicketPassesOnlyWhileItsRandomDataIsCached() throws Exception {
		TGTTicket user = tgt(45, 4);
		String ticket = st(user, 1);
		assertTrue(get("/sample?lpsust=" + q(ticket), null, null)[1].contains("credentialsType=msisdn"));
		// The ticket passed while the cached random data matched; overwriting the key with 00
		// makes the same ticket fail with 401.
		memcache("USS.InnerST45_" + user.getSessionId(), "00");
		assertEquals("401", get("/sample?lpsust=" + q(ticket), null, null)[0]);
	}

	@Test
	public void logoutRecordRevokesTicketsIssuedBeforeIt() throws Exception {
		String ticket = st(tgt(46, 1), 2);
		assertEquals("200", get("/sample?lpsust=" + q(ticket), null, null)[0]);
		// A logout record for user 46 and device dev-46, stamped with the current time. The ticket
		// made before it is then refused, while a new TGT and ticket made after it pass.
		memcache("USS.LogOut46_dev-46", "46,0," + System.currentTimeMillis() + ";dev-46");
		assertEquals("401", get("/sample?lpsust=" + q(ticket), null, null)[0]);
		assertEquals("200", get("/sample?lpsust=" + q(st(tgt(46, 1), 2)), null, null)[0]);
	}

	@Test
	public void anonymousFilterLetsMissingTicketThroughButNotAWrongOne() throws Exception {
		// On the open path a missing ticket still reaches the page, as user -1; a ticket that does
		// not parse is refused, and a good one shows its user.
		String[] r = get("/open/sample", null, null);
		assertEquals("200", r[0]);
		assertTrue(r[1], r[1].startsWith("found PidTicketInfo\nuserId=-1\n"));
		assertEquals("401", get("/open/sample?lpsust=Zbad", null, null)[0]);
		assertTrue(get("/open/sample?lpsust=" + q(st(tgt(47, 1), 2)), null, null)[1].contains("userId=47"));
	}

	@Test
	public void identityApiReadsDeviceInfoAndUserNameOfTheSession() throws Exception {
		TGTTicket user = tgt(48, 1);
		String ticket = st(user, 2);
		// Four base64 fields joined by semicolons, cached under
		// USS.AI<userId>_<sessionId>_DeviceInfo; the test expects the first two back, decoded, as
		// family and vendor.
		String b64 = "VGhpbmtQaG9uZQ==;TGVub3Zv;SzkwMA==;YTE=";
		memcache("USS.AI48_" + user.getSessionId() + "_DeviceInfo", b64);
		// The user name is cached per user id, not per session, under USS.AI_UN_<userId>.
		memcache("USS.AI_UN_48", "alice");
		UserTicketInfo info = LpsIdentityInfo.getUserTicketInfo(ticket);
		assertEquals("ThinkPhone", info.getDeviceFamily());
		assertEquals("Lenovo", info.getDeviceVendor());
		assertEquals("alice", info.getUsername());
		// User 49 has no cached name, so the name is null; a ticket that does not parse gives no
		// info at all.
		assertNull(LpsIdentityInfo.getUserTicketInfo(st(tgt(49, 1), 2)).getUsername());
		assertNull(LpsIdentityInfo.getUserTicketInfo("Zbad"));
	}

	@Test
	public void saveIdentityForwardsToTheResultPage() throws Exception {
		String[] r = get("/saveIdentity?lpsust=" + q(st(tgt(50, 1), 2)), null, null);
		// The forwarded page spells the fields credentialType and bindpid, unlike the sample page.
		assertEquals("userId=50\ndeviceId=dev-50\ncredentialType=email\nbindpid=99\n", r[1]);
	}

	@Test
	public void logoutServletBlacklistsTheTicket() throws Exception {
		String ticket = st(tgt(51, 2), 1);
		// agent=web is answered with 400 and leaves the ticket working; agent=client logs the
		// ticket out, after which the same ticket gets USS-0530.
		assertEquals("400", get("/logout?lpsst=" + q(ticket) + "&action=logout&agent=web", null, null)[0]);
		assertEquals("200", get("/sample?lpsst=" + q(ticket), null, null)[0]);
		assertEquals("200", get("/logout?lpsst=" + q(ticket) + "&action=logout&agent=client", null, null)[0]);
		assertTrue(get("/sample?lpsst=" + q(ticket), null, null)[1].contains("<Code>USS-0530</Code>"));
	}

	@Test
	public void logoutOfATicketNotSentAsLpsstLeavesOtherUsersTicketsWorking() throws Exception {
		// Logging out a user-53 ticket sent as lpsust still answers 200, and a user-54 ticket
		// keeps passing.
		assertEquals("200", get("/logout?lpsust=" + q(st(tgt(53, 1), 1)) + "&action=logout&agent=client", null, null)[0]);
		assertEquals("200", get("/sample?lpsust=" + q(st(tgt(54, 1), 1)), null, null)[0]);
	}

	@Test
	public void jmxReloadSwapsInTheNewRealmConfig() throws Exception {
		// The SAConfig MBean on the platform MBean server; its reload operation takes no
		// arguments.
		ObjectName name = new ObjectName("com.lenovo.lps.userservice:type=SAConfig");
		String old = st(tgt(52, 1), 2);
		// New keys with a different password: the reload throws, wrapped as MBeanException, and
		// the ticket made under the old keys still passes, so the old config stays in use.
		writeRealm("3019A9799326117E4ED493E453F6E0DA", "407269C2C00616003BC165B759A6D2B7", "other-secret");
		try {
			ManagementFactory.getPlatformMBeanServer().invoke(name, "reload", null, null);
			throw new AssertionError("reload with a refused password");
		} catch (MBeanException expected) {
		}
		assertEquals("200", get("/sample?lpsust=" + q(old), null, null)[0]);
		// The same new keys with the accepted password: after the reload the old ticket fails, and
		// one made now passes because realm() reads the newly loaded keys.
		writeRealm("3019A9799326117E4ED493E453F6E0DA", "407269C2C00616003BC165B759A6D2B7", "demo-secret");
		ManagementFactory.getPlatformMBeanServer().invoke(name, "reload", null, null);
		assertEquals("401", get("/sample?lpsust=" + q(old), null, null)[0]);
		assertEquals("200", get("/sample?lpsust=" + q(st(tgt(52, 1), 2)), null, null)[0]);
	}

	@Test
	public void validationRulesLoadFromTheShippedConfig() {
		// The rules come from the validation config shipped with the service; a password
		// containing spaces is refused.
		assertTrue(USSValidationUtils.getInstance().isPasswordValid("abc123"));
		assertTrue(!USSValidationUtils.getInstance().isPasswordValid("a b c"));
	}
}
