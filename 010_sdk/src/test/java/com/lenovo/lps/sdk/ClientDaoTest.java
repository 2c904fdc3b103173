package com.lenovo.lps.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

/** ClientDao on MariaDB at 127.0.0.1:3306/test through the MySQL driver's DataSource. */
public class ClientDaoTest {
	private DataSource dataSource;
	private ClientDao dao;

	@Before
	public void setUp() throws Exception {
		Connection conn = ClientDaoExample.createDataSource().getConnection();
		conn.createStatement().execute("drop table if exists clientinfo");
		conn.close();
		dataSource = ClientDaoExample.createDataSource();
		dao = new ClientDao(dataSource);
	}

	private static ClientInfo client(String clientId, String groupName, String pt) {
		ClientInfo info = new ClientInfo();
		info.setClientId(clientId);
		info.setGroupName(groupName);
		info.setPt(pt);
		info.setExpire(100L);
		return info;
	}

	private static String ids(List<ClientInfo> list) {
		StringBuilder sb = new StringBuilder();
		for (ClientInfo info : list) {
			sb.append(info.getClientId()).append(':').append(info.getPt()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void addModifyListPageAndCount() throws Exception {
		dao.add(client("c1", "g1", "p1"));
		dao.add(client("c2", "g1", "p2"));
		dao.add(client("c3", "g2", "p3"));
		dao.add(client("c1", "g2", "p4"));
		dao.modify(client("c1", null, "new"));

		assertEquals("c1:new c2:p2", ids(dao.getListByGroup("g1")));
		assertEquals("c1:new c1:new", ids(dao.getListByClientId("c1")));
		assertEquals("c1:new c2:p2 c3:p3 c1:new", ids(dao.getAllList()));
		assertEquals("c3:p3 c1:new", ids(dao.getBatch(1, 2)));
		assertEquals("c1:new", ids(dao.getBatchByGroup("g2", 1, 1)));
		assertEquals("c1:new", ids(dao.getBatchByClientId("c1", 0, 1)));
		assertEquals(Long.valueOf(4), dao.getClientCount());
		assertEquals(Long.valueOf(2), dao.getCountByGroup("g2"));
		assertEquals(Long.valueOf(2), dao.getCountByClientId("c1"));
		assertEquals(100L, dao.getListByGroup("g2").get(0).getExpire());
	}

	/** The test database; its connections name themselves by text, in Oracle mode where it says oracle. */
	private DataSource named(final String text, final List<Connection> opened) {
		return (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DataSource.class },
				(ds, getConnection, none) -> {
					final Connection real = dataSource.getConnection();
					if (text.contains("oracle")) {
						real.createStatement().execute("set sql_mode=ORACLE");
					}
					opened.add(real);
					return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
							(c, m, a) -> m.getName().equals("toString") ? text : m.invoke(real, a));
				});
	}

	@Test
	public void addOnAConnectionNamingNeitherDatabaseClosesIt() throws Exception {
		List<Connection> opened = new ArrayList<Connection>();
		new ClientDao(named("pooled connection", opened)).add(client("c1", "g1", "p1"));
		assertTrue(opened.get(0).isClosed());
	}

	@Test
	public void addAndModifyReportADatabaseError() throws Exception {
		Connection conn = dataSource.getConnection();
		conn.createStatement().execute("drop table clientinfo");
		conn.close();
		try {
			dao.add(client("c1", "g1", "p1"));
			fail("add: no ClientManagerException");
		} catch (ClientManagerException e) {
		}
		try {
			dao.modify(client("c1", null, "new"));
			fail("modify: no ClientManagerException");
		} catch (ClientManagerException e) {
		}
	}

	@Test
	public void oracleFirstPageIsFull() throws Exception {
		dao.add(client("c1", "g1", "p1"));
		dao.add(client("c2", "g1", "p2"));
		dao.add(client("c3", "g1", "p3"));
		ClientDao oracle = new ClientDao(named("oracle connection", new ArrayList<Connection>()));
		assertEquals(2, oracle.getBatch(0, 2).size());
	}

	@Test
	public void getAllListRefusesMoreThan10000Rows() throws Exception {
		Connection conn = dataSource.getConnection();
		PreparedStatement stmt = conn.prepareStatement("insert into clientinfo(groupName, clientId) values(?, ?)");
		for (int i = 0; i <= 10000; i++) {
			stmt.setString(1, "big");
			stmt.setString(2, "c" + i);
			stmt.addBatch();
		}
		stmt.executeBatch();
		conn.close();
		assertEquals(10001, dao.getBatch(0, 20000).size());
		try {
			dao.getAllList();
			fail("no ClientManagerException");
		} catch (ClientManagerException e) {
			assertEquals("the data you inqurey are over 10000,please use the function batch search instead", e.getMessage());
		}
	}
}
