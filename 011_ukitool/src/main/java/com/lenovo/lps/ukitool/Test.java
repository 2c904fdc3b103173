/*
 * Opens a connection to the UKI database with the settings from Config and deletes every row of
 * UKI_ADDRESS.
 */
package com.lenovo.lps.ukitool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Test {
	public static final String DEL_ADDR_SQL = "delete from UKI_ADDRESS";
	
	private Connection conn;

	public static void main(String[] args) throws Exception {
		Test test = new Test();
		test.delete();
	}
	
	public void delete() throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
		// 创建uki连接。
		Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
		// Reading Config here runs its static loader, which exits the process if config.properties
		// cannot be read.
		conn = DriverManager.getConnection(Config.getUkiJdbcUrl(),
				Config.getUkiJdbcUser(), Config.getUkiJdbcPass());

		// With no WHERE clause, every address row is removed.
		PreparedStatement stmt = conn.prepareStatement(DEL_ADDR_SQL);
		stmt.execute();
		stmt.close();
	}

	@Override
	protected void finalize() throws Throwable {
		conn.close();
		super.finalize();
	}
	
	
}
