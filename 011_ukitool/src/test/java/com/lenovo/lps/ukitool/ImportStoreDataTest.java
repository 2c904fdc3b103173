package com.lenovo.lps.ukitool;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.junit.Before;
import org.junit.Test;

/** Runs the import against MariaDB as config.properties names it (database test). */
public class ImportStoreDataTest {
	private Connection store;

	@Before
	public void setUp() throws Exception {
		store = DriverManager.getConnection(Config.getStoreJdbcUrl(), Config.getStoreJdbcUser(), Config.getStoreJdbcPass());
		Statement stmt = store.createStatement();
		for (String table : new String[] { "sns_userinfo", "UKI_ADDRESS", "UKI_TEL", "UKI_MAIL", "UKI_USERKEYINFO" }) {
			stmt.execute("drop table if exists " + table);
		}
		for (String schema : new String[] { "/store.sql", "/uki.sql" }) {
			byte[] text = Files.readAllBytes(Paths.get(getClass().getResource(schema).toURI()));
			for (String sql : new String(text, "UTF-8").split(";")) {
				if (!sql.trim().isEmpty()) {
					stmt.execute(sql);
				}
			}
		}
		insert(1001, "13800000001", "a@example.com", "学生", "北京市", "朝阳区", 1990);
		insert(1002, null, null, "画家", "广东省", null, 1985);
	}

	private void insert(long id, String phone, String email, String career, String province, String city, int birthYear)
			throws Exception {
		PreparedStatement stmt = store.prepareStatement("insert into sns_userinfo values (?,?,?,?,?,?,?,?,?,?,?)");
		Object[] values = { id, phone, email, career, province, city, 1, 5, 6, birthYear, 1443484800000L };
		for (int i = 0; i < values.length; i++) {
			stmt.setObject(i + 1, values[i]);
		}
		stmt.execute();
	}

	private String query(String sql) throws Exception {
		ResultSet rs = store.createStatement().executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				sb.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "," : ";");
			}
		}
		return sb.toString();
	}

	@Test
	public void importsStoreUsersIntoUkiTables() throws Exception {
		ImportStoreData.main(new String[0]);
		assertEquals("1001,cn-110000,cn-110105;1002,cn-440000,null;", query("select USERID, F_PROVINCE, F_CITY from UKI_ADDRESS order by USERID"));
		assertEquals("1001,13800000001;", query("select USERID, TELNUM from UKI_TEL"));
		assertEquals("1001,a@example.com;", query("select USERID, EMAIL from UKI_MAIL"));
		assertEquals("1001,1,1990,6,5,student,null,2015-09-29;1002,1,1985,6,5,null,画家,2015-09-29;",
				query("select USERID, GENDER, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, CAREERCODE, UDFCAREER, UPDATE_TIME from UKI_USERKEYINFO order by USERID"));
	}

	@Test
	public void secondImportUpdatesKeyInfoInPlace() throws Exception {
		ImportStoreData.startImportData();
		PreparedStatement stmt = store.prepareStatement("update sns_userinfo set birthYear = ?, career = ? where Id = ?");
		stmt.setInt(1, 1991);
		stmt.setString(2, "工人");
		stmt.setLong(3, 1001);
		stmt.execute();
		ImportStoreData.startImportData();
		assertEquals("1001,1991,worker;1002,1985,null;", query("select USERID, BIRTHYEAR, CAREERCODE from UKI_USERKEYINFO order by USERID"));
	}

	@Test
	public void cityKeepsItsOwnCodeBesideTheProvinceOfTheSameName() throws Exception {
		insert(1003, null, null, "学生", "吉林省", "吉林市", 1992);
		ImportStoreData.startImportData();
		assertEquals("cn-220000,cn-220200;", query("select F_PROVINCE, F_CITY from UKI_ADDRESS where USERID = 1003"));
	}

	@Test
	public void configIsReadBesideClassesInAFolderWithASpace() throws Exception {
		Path dir = Files.createTempDirectory("uki tool");
		Path pkg = Files.createDirectories(dir.resolve("classes/com/lenovo/lps/ukitool"));
		Files.copy(Paths.get(Config.class.getResource("Config.class").toURI()), pkg.resolve("Config.class"));
		Files.write(dir.resolve("config.properties"), "STORE_JDBC_URL=jdbc:mysql://spaced/test\n".getBytes("UTF-8"));
		URL log4j = Logger.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.resolve("classes").toUri().toURL(), log4j }, null)) {
			assertEquals("jdbc:mysql://spaced/test", Class.forName(Config.class.getName(), true, loader).getMethod("getStoreJdbcUrl").invoke(null));
		}
	}

	@Test
	public void testMainEmptiesUkiAddress() throws Exception {
		ImportStoreData.startImportData();
		com.lenovo.lps.ukitool.Test.main(new String[0]);
		assertEquals("0;", query("select count(*) from UKI_ADDRESS"));
	}
}
