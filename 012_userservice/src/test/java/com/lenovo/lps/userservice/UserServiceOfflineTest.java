/*
 * Starts the web app once for the class, in embedded Tomcat on a free port, with offline-web.xml
 * replacing the app's own descriptor. It sends requests to /sample through helpers shared with
 * UserServiceOnlineTest. Tickets are built locally: first a TGT for a user id, then an ST for a
 * realm, derived from that TGT. The tests check that tickets are accepted, that a request without
 * a ticket gets a challenge, and that a ticket from a realm with a changed id is refused.
 */
package com.lenovo.lps.userservice;

import static com.lenovo.lps.userservice.UserServiceOnlineTest.get;
import static com.lenovo.lps.userservice.UserServiceOnlineTest.q;
import static com.lenovo.lps.userservice.UserServiceOnlineTest.realm;
import static com.lenovo.lps.userservice.UserServiceOnlineTest.tgt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.lps.userservice.model.ServiceRealm;
import com.lenovo.lps.userservice.ticket.TGTTicket;
import com.lenovo.lps.userservice.ticket.TicketGenerator;
import com.lenovo.lps.userservice.utils.CryptTool;

import org.apache.catalina.startup.Embedded;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Offline mode: the realm config inline in web.xml, no memcached. */
public class UserServiceOfflineTest {

	static Embedded tomcat;

	@BeforeClass
	public static void start() throws Exception {
		UserServiceOnlineTest.port = UserServiceOnlineTest.freePort();
		tomcat = Launcher.start(UserServiceOnlineTest.port, "src/main/webapp", "src/test/resources/offline-web.xml");
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
	}

	static String st(ServiceRealm realm, TGTTicket tgt) throws Exception {
		// The ST is derived from the TGT: its inner random data, as hex, and its session id go
		// into generateST. getValue gives the ticket text that is sent as lpsust.
		return TicketGenerator.generateST(realm, tgt, CryptTool.toHexString(tgt.getInnerSTRandomData()), tgt.getSessionId()).getValue();
	}

	@Test
	public void inlineConfigAcceptsTicketsWithoutMemcached() throws Exception {
		TGTTicket user = tgt(60, 1);
		// Tickets for realm 1 and realm 2 both pass for the same user, and the response body
		// reports userId=60.
		assertTrue(get("/sample?lpsust=" + q(st(realm(1), user)), null, null)[1].contains("userId=60"));
		assertTrue(get("/sample?lpsust=" + q(st(realm(2), user)), null, null)[1].contains("userId=60"));
		// get's result is read as status code, body and challenge header, at indexes 0, 1 and 2.
		String[] r = get("/sample", null, null);
		// Without a ticket, the header names the realm and asks for the ticket type lpsust, and
		// the body carries error code USS-0542.
		assertEquals("LenovoAuth realm=\"demo.realm\",tn=\"lpsust\"", r[2]);
		assertTrue(r[1], r[1].contains("<Code>USS-0542</Code>"));
	}

	@Test
	public void ticketOfAnotherRealmIsRefused() throws Exception {
		ServiceRealm other = realm(2);
		// Changing realm 2's id to 8 makes the server reject the ticket with status 401.
		other.setId(8);
		assertEquals("401", get("/sample?lpsust=" + q(st(other, tgt(61, 1))), null, null)[0]);
	}
}
