/*
 * Process-wide singleton that opens a new JDBC connection on every call, using the UKI URL, user
 * and password from Config. Nothing is pooled, so each caller must close the connection it gets.
 */
package com.lenovo.lps.ukitool.util;

import com.lenovo.lps.ukitool.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens connections to the UKI database named in config.properties.
 */
public class ConnectionManager {
	private static final ConnectionManager instance = new ConnectionManager();

	public static ConnectionManager getInstance() {
		return instance;
	}

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(Config.getUkiJdbcUrl(),
				Config.getUkiJdbcUser(), Config.getUkiJdbcPass());
	}
}
