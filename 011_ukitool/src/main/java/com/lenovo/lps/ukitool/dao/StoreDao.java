/*
 * Reads users from the store database. The constructor opens one connection with the store
 * settings from Config. getStoreDataCount counts sns_userinfo rows, and getBatch reads one page of
 * them into StoreData objects. Both close their result set and statement before returning, and
 * they print any failure and rethrow it as SQLException. The connection stays open until finalize
 * closes it.
 */
package com.lenovo.lps.ukitool.dao;

import com.lenovo.lps.ukitool.Config;
import com.lenovo.lps.ukitool.vo.StoreData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class StoreDao {

	/**
	 * Both fields are static, so creating a second StoreDao replaces the connection that every
	 * instance uses.
	 */
	private static Statement stmt;
	private static Connection conn;

	public StoreDao() throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		System.out.println("Creating connection to store databases ...");		
		conn = DriverManager.getConnection(Config.getStoreJdbcUrl(),
				Config.getStoreJdbcUser(), Config.getStoreJdbcPass());
		if (conn.isClosed()) {
			throw new Exception("Create connection to store databases faild!");
		}
		System.out.println("Create connection to store databases successfully.");
	}

	/**
	 * A failed query is printed and thrown as SQLException, so it does not read as zero users.
	 */
	public int getStoreDataCount() throws SQLException, InstantiationException,
			IllegalAccessException, ClassNotFoundException {

		int count = 0;
		try {
			stmt = conn.createStatement();

			// Counts every row with a non-null Id, including the 'root' row that getBatch leaves
			// out.
			String sql = "select count(a.Id) as count from sns_userinfo a";

			ResultSet rs = stmt.executeQuery(sql);

			if (rs.next()) {
				count = rs.getInt(1);
			}
			rs.close();
			stmt.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		}

		return count;
	}

	public List<StoreData> getBatch(int page, int pageSize, final int batchcount) throws SQLException {

		int pageNo = page;
		String sql = null;
		// Pages are zero-based: page 2 with pageSize 500 gives "limit 1000, 500", rows 1001 to
		// 1500 in Id order, and ordering by Id keeps pages stable between calls.
		sql = new StringBuilder(
				"select * from sns_userinfo where Id <> 'root' order by Id limit ").append(pageNo * pageSize)
				.append(", ").append(pageSize).toString();
		
		StoreData storedata = null;
		List<StoreData> list = new ArrayList<StoreData>();

		try {

			stmt = conn.createStatement();

			ResultSet rs = stmt.executeQuery(sql);
			if (rs != null) {
				while (rs.next()) {

					storedata = new StoreData();
					storedata.setId(new Long(rs.getLong("id")));
					storedata.setPhoneNumber(rs.getString("phoneNumber"));
					storedata.setEmail(rs.getString("email"));
					storedata.setCareer(rs.getString("career"));
					storedata.setResideProvince(rs.getString("resideProvince"));
					storedata.setResideCity(rs.getString("resideCity"));
					// getLong returns 0 for SQL NULL, so these numeric fields hold 0 rather than
					// null when the column is empty.
					storedata.setSex(rs.getLong("sex"));
					storedata.setBirthDay(rs.getLong("birthDay"));
					storedata.setBirthMonth(rs.getLong("birthMonth"));
					storedata.setBirthYear(rs.getLong("birthYear"));
					storedata.setUpdateTime(rs.getLong("updateTime"));
					
					list.add(storedata);
				}
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		}

		return list;
	}

	@Override
	protected void finalize() throws Throwable {
		conn.close();
		System.out.println("StoreDao finalized!");
		super.finalize();
	}

}
