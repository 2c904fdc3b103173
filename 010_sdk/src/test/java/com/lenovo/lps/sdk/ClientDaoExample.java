/*
 * Builds a MySQL-driver DataSource for a local test database and runs the clientinfo schema script
 * on it. It then shows a ClientDao round trip: add a client, change its pt, read page 0 of its
 * group and print the counts. ClientDaoTest reuses createDataSource to rebuild the table before
 * each test.
 */
package com.lenovo.lps.sdk;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;

import javax.sql.DataSource;

import com.mysql.cj.jdbc.MysqlDataSource;

/** Example: creates the clientinfo table on MariaDB at 127.0.0.1:3306/test and uses ClientDao on it. */
public class ClientDaoExample {
	public static DataSource createDataSource() throws Exception {
		MysqlDataSource dataSource = new MysqlDataSource();
		// The rewriteBatchedStatements option lets the driver send a batch of inserts as multi-row
		// statements, which speeds up the large batch in ClientDaoTest.
		dataSource.setUrl("jdbc:mysql://127.0.0.1:3306/test?useSSL=false&rewriteBatchedStatements=true");
		dataSource.setUser("root");
		dataSource.setPassword("");
		Connection conn = dataSource.getConnection();
		byte[] schema = Files.readAllBytes(Paths.get(ClientDaoExample.class.getResource("/clientinfo.sql").toURI()));
		// The whole script goes to the driver as one statement, so clientinfo.sql must hold a
		// single statement.
		conn.createStatement().execute(new String(schema, "UTF-8"));
		conn.close();
		return dataSource;
	}

	public static void main(String[] args) throws Exception {
		ClientDao dao = new ClientDao(createDataSource());
		ClientInfo client = new ClientInfo();
		client.setClientId(args.length > 0 ? args[0] : "client-1");
		client.setGroupName("example");
		client.setPt("pt-1");
		// The client expires one hour from now: 3600000 ms = 60 × 60 × 1000.
		client.setExpire(System.currentTimeMillis() + 3600000L);
		dao.add(client);
		client.setPt("pt-2");
		dao.modify(client);
		// The arguments are a page index and a page size, so this reads the first 10 rows of the
		// group.
		for (ClientInfo info : dao.getBatchByGroup("example", 0, 10)) {
			System.out.println(info.getId() + " " + info.getClientId() + " " + info.getPt());
		}
		System.out.println("clients in group example: " + dao.getCountByGroup("example") + ", all: " + dao.getClientCount());
	}
}
