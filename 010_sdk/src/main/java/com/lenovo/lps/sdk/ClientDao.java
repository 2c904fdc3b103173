/*
 * Reads and writes rows of the clientinfo table through a DataSource, mapping each row to a
 * ClientInfo. Every public method takes its own connection from the DataSource and closes it
 * before returning, so no connection is kept between calls. Inserts and paged reads need different
 * SQL for Oracle and MySQL, so those methods first settle dataSourceType from the connection and
 * then pick the matching statement; the other reads and the update use one SQL text for both.
 * getAllList calls getClientCount first and refuses large tables, pointing callers to the paged
 * getBatch methods, which the count methods can drive.
 */
package com.lenovo.lps.sdk;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class ClientDao {
	/**
	 * Either null or one of "oracle" or "mysql"; set by the first add or getBatch call whose
	 * connection text names one of them, then reused by every later call on this instance and
	 * never reset.
	 */
	private String dataSourceType;
	private DataSource dataSource = null;
	/**
	 * Both inserts bind the same five values in the same order, so add fills them with identical
	 * code; the MySQL form leaves id to the table, the Oracle form takes it from a sequence.
	 */
	private static final String INS_MYSQL_SQL = "insert into clientinfo(groupName,expire,pt,clientId,extarinfo) values(?,?,?,?,?)";
	private static final String INS_ORACLE_SQL = "insert into clientinfo(id,groupName,expire,pt,clientId,extarinfo) values(SEQ_UKI_TEL.nextval,?,?,?,?,?)";

	/**
	 * Unbounded select used only by getAllList, which checks the row count first.
	 */
	private static final String QUERY_ALL_SQL = "select * from clientinfo";
	private static final String QUERY_clientId_SQL = "select * from clientinfo where clientId = ?";
	private static final String QUERY_GROUP_SQL = "select * from clientinfo where groupName = ?";
	/**
	 * The count statements alias the column, but their readers take it by index 1.
	 */
	private static final String QUERY_COUNT_SQL = "select count(id) as count from clientinfo";
	private static final String QUERY_CLIENTID_COUNT_SQL = "select count(id) as count from clientinfo where clientId = ?";
	private static final String QUERY_GROUP_COUNT_SQL = "select count(id) as count from clientinfo where groupName = ?";
	// paged query over all clients
	private static final String QUERY_BATCH_MYSQL_SQL = "select * from clientinfo where id <> 'root' order by id limit ? , ?";
	/**
	 * First parameter is the upper ROWNUM bound, second the lower; the MySQL page queries also
	 * skip id 'root', which these Oracle ones do not.
	 */
	private static final String QUERY_BATCH_ORACLE_SQL = "SELECT * FROM clientinfo WHERE ROWNUM<= ? minus SELECT * FROM clientinfo WHERE ROWNUM<= ?";
	// query data according to group
	private static final String QUERY_BATCH_GROUP_MYSQL_SQL = "select * from clientinfo where id <> 'root' and groupName = ? order by id limit ? , ?";
	/**
	 * The group name appears in both halves of the MINUS, so it is bound twice, at positions 1 and
	 * 3.
	 */
	private static final String QUERY_BATCH_GROUP_ORACLE_SQL = "SELECT * FROM clientinfo WHERE groupName = ? and ROWNUM<= ? minus SELECT * FROM clientinfo WHERE groupName = ? and ROWNUM<= ?";
	// query data according to clientId
	private static final String QUERY_BATCH_CLIENTID_MYSQL_SQL = "select * from clientinfo where id <> 'root' and clientId = ? order by id limit ? , ?";
	private static final String QUERY_BATCH_CLIENTID_ORACLE_SQL = "SELECT * FROM clientinfo WHERE clientId = ? and ROWNUM<= ? minus SELECT * FROM clientinfo WHERE clientId = ? and ROWNUM<= ?";

	/**
	 * Changes only pt; the SQL text is the same on both databases, so modify does not consult
	 * dataSourceType.
	 */
	private static final String UPDATE_SQL = "update clientinfo set pt = ? where clientId = ?";

	/**
	 * Keeps only the DataSource; connections are taken from it on each call.
	 */
	public ClientDao(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Closes a connection that may already have been closed on the success path; closing an
	 * already closed Connection does nothing, and a failure here is only printed, so it never
	 * replaces the method's own exception.
	 */
	private static void closeQuietly(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts one row. A null clientInfo does nothing; SQL errors are printed and rethrown as
	 * ClientManagerException.
	 */
	public void add(ClientInfo clientInfo) throws ClientManagerException {
		Connection conn = null;

		try {
			conn = dataSource.getConnection();
			// The database kind is worked out once per instance from the text of the first
			// connection's toString and then cached; if that text names neither oracle nor mysql
			// the field stays null and no row is inserted.
			if ((dataSourceType == null) || (dataSourceType.length() == 0)) {

				String _dataSourceType = conn.toString();
				if (_dataSourceType.contains("oracle")) {
					dataSourceType = "oracle";
				} else if (_dataSourceType.contains("mysql")) {
					dataSourceType = "mysql";
				}
			}
			if ((clientInfo != null) && (conn != null)) {
				String clientId = clientInfo.getClientId();
				String groupName = clientInfo.getGroupName();
				String pt = clientInfo.getPt();
				long expire = clientInfo.getExpire();
				String extarinfo = clientInfo.getExtarinfo();
				if ("oracle".equalsIgnoreCase(dataSourceType)) {

					PreparedStatement stmt_add = conn.prepareStatement(INS_ORACLE_SQL);
					stmt_add.setString(1, groupName);
					stmt_add.setLong(2, expire);
					stmt_add.setString(3, pt);
					stmt_add.setString(4, clientId);
					stmt_add.setString(5, extarinfo);
					// The update count is not checked, so a failed insert only shows up as the
					// SQLException caught below.
					stmt_add.execute();
					stmt_add.close();
					conn.close();
				} else if ("mysql".equalsIgnoreCase(dataSourceType)) {

					PreparedStatement stmt_add = conn.prepareStatement(INS_MYSQL_SQL);
					stmt_add.setString(1, groupName);
					stmt_add.setLong(2, expire);
					stmt_add.setString(3, pt);
					stmt_add.setString(4, clientId);
					stmt_add.setString(5, extarinfo);
					stmt_add.execute();
					stmt_add.close();
					conn.close();
				}

			}
		} catch (SQLException e1) {
			// ClientManagerException is built from the message alone, so the stack trace survives
			// only in this printout.
			e1.printStackTrace();
			throw new ClientManagerException(e1.getMessage());
		} finally {
			closeQuietly(conn);
		}
	}

	/**
	 * Sets pt for every row with the given clientId; other fields are left as they are. Errors are
	 * printed and rethrown as ClientManagerException.
	 */
	public void modify(ClientInfo clientInfo) throws ClientManagerException {
		Connection conn = null;

		try {
			conn = dataSource.getConnection();
			// A null clientInfo leaves the table unchanged with no error; the connection is still
			// opened and then closed in finally.
			if ((clientInfo != null) && (conn != null)) {
				PreparedStatement stmt_update = conn.prepareStatement(UPDATE_SQL);
				stmt_update.setString(1, clientInfo.getPt());
				stmt_update.setString(2, clientInfo.getClientId());
				// Matching no row is not an error: nothing changes and the method returns
				// normally.
				stmt_update.execute();
				stmt_update.close();
				conn.close();
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
			throw new ClientManagerException(e1.getMessage());
		} finally {
			closeQuietly(conn);
		}
	}

	/**
	 * Returns every row of the group with no size limit, unlike getAllList. Any exception is
	 * printed and swallowed, so the caller gets the rows read before the failure, possibly none; a
	 * null groupName matches no row because an SQL comparison with NULL is never true.
	 */
	public List<ClientInfo> getListByGroup(String groupName) {
		Connection conn = null;
		List<ClientInfo> clientList = new ArrayList<ClientInfo>();
		ClientInfo clientInfo = null;

		try {
			conn = dataSource.getConnection();
			PreparedStatement stmt_query_group = conn.prepareStatement(QUERY_GROUP_SQL);
			stmt_query_group.setString(1, groupName);
			ResultSet rs = stmt_query_group.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					clientInfo = new ClientInfo();
					// getLong gives 0 for a SQL NULL, so a missing id or expire reads as 0; the
					// boxed Long is unboxed again by the long setter.
					clientInfo.setId(new Long(rs.getLong("id")));
					clientInfo.setGroupName(rs.getString("groupName"));
					clientInfo.setExpire(new Long(rs.getLong("expire")));
					clientInfo.setClientId(rs.getString("clientId"));
					clientInfo.setExtarinfo(rs.getString("extarinfo"));
					clientInfo.setPt(rs.getString("pt"));
					clientList.add(clientInfo);
				}
			}
			rs.close();
			stmt_query_group.close();
			conn.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientList;
	}

	/**
	 * Same mapping and error handling as getListByGroup, filtered by clientId instead; it returns
	 * a list because the query may match several rows, all of which modify would update.
	 */
	public List<ClientInfo> getListByClientId(String clientId) {
		Connection conn = null;
		List<ClientInfo> clientList = new ArrayList<ClientInfo>();
		ClientInfo clientInfo = null;

		try {
			conn = dataSource.getConnection();
			PreparedStatement stmt_query_clientId = conn.prepareStatement(QUERY_clientId_SQL);
			stmt_query_clientId.setString(1, clientId);
			ResultSet rs = stmt_query_clientId.executeQuery();
			if (rs != null) {
				while (rs.next()) {

					clientInfo = new ClientInfo();
					clientInfo.setId(new Long(rs.getLong("id")));
					clientInfo.setGroupName(rs.getString("groupName"));
					clientInfo.setExpire(new Long(rs.getLong("expire")));
					clientInfo.setClientId(rs.getString("clientId"));
					clientInfo.setExtarinfo(rs.getString("extarinfo"));
					clientInfo.setPt(rs.getString("pt"));
					clientList.add(clientInfo);
				}
			}
			rs.close();
			stmt_query_clientId.close();
			conn.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientList;
	}

	/**
	 * Throws ClientManagerException when the counted rows exceed 10000: 10000 rows are read, 10001
	 * are not. The count and the select run on separate connections, so rows added in between are
	 * still returned. Errors in the select itself are printed and give a partial or empty list
	 * instead of an exception.
	 */
	public List<ClientInfo> getAllList() throws ClientManagerException {
		Connection conn = null;
		List<ClientInfo> clientList = new ArrayList<ClientInfo>();
		ClientInfo clientInfo = null;
		// getClientCount yields 0 when its own query fails, which lets the full select below run.
		long count = getClientCount();
		if (count > 10000)
			throw (new ClientManagerException("the data you inqurey are over 10000,please use the function batch search instead"));
		try {
			conn = dataSource.getConnection();
			PreparedStatement stmt_query = conn.prepareStatement(QUERY_ALL_SQL);

			ResultSet rs = stmt_query.executeQuery();
			if (rs != null) {
				while (rs.next()) {

					clientInfo = new ClientInfo();
					clientInfo.setId(new Long(rs.getLong("id")));
					clientInfo.setGroupName(rs.getString("groupName"));
					clientInfo.setExpire(new Long(rs.getLong("expire")));
					clientInfo.setClientId(rs.getString("clientId"));
					clientInfo.setExtarinfo(rs.getString("extarinfo"));
					clientInfo.setPt(rs.getString("pt"));
					clientList.add(clientInfo);
				}
			}
			rs.close();
			stmt_query.close();
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientList;
	}
	
	/**
	 * Returns page pageNo, counted from 0, of pageSize rows. Errors, including a connection whose
	 * type cannot be recognised, are printed and give an empty or partial list.
	 */
	public List<ClientInfo> getBatch(long pageNo, long pageSize) {
		Connection conn = null;
		List<ClientInfo> list = new ArrayList<ClientInfo>();
		ClientInfo clientInfo = null;

		try {
			conn = dataSource.getConnection();
			if ((dataSourceType == null) || (dataSourceType.length() == 0)) {

				String _dataSourceType = conn.toString();
				if (_dataSourceType.contains("oracle")) {
					dataSourceType = "oracle";
				} else if (_dataSourceType.contains("mysql")) {
					dataSourceType = "mysql";
				}
			}

			// If dataSourceType is still null here, this call throws NullPointerException, which
			// the catch below turns into an empty list.
			if (dataSourceType.equalsIgnoreCase("oracle")) {
				PreparedStatement Stmt_query_Batch = conn.prepareStatement(QUERY_BATCH_ORACLE_SQL);
				// Oracle page window: rows with ROWNUM up to (pageNo+1)*pageSize minus rows with
				// ROWNUM up to pageNo*pageSize. For pageNo 2, pageSize 10 the bounds are 30 and
				// 20. MINUS also removes duplicate rows and does not keep an order.
				Stmt_query_Batch.setLong(1, pageNo * pageSize + pageSize);
				Stmt_query_Batch.setLong(2, pageNo * pageSize);
				ResultSet rs = Stmt_query_Batch.executeQuery();
				if (rs != null) {

					while (rs.next()) {
						
						clientInfo = new ClientInfo();
						clientInfo.setId(new Long(rs.getLong("id")));
						clientInfo.setGroupName(rs.getString("groupName"));
						clientInfo.setExpire(new Long(rs.getLong("expire")));
						clientInfo.setClientId(rs.getString("clientId"));
						clientInfo.setExtarinfo(rs.getString("extarinfo"));
						clientInfo.setPt(rs.getString("pt"));
						list.add(clientInfo);
						
					}
				}
				rs.close();
				Stmt_query_Batch.close();
				conn.close();
			} else if (dataSourceType.equalsIgnoreCase("mysql")) {
				PreparedStatement Stmt_query_Batch = conn.prepareStatement(QUERY_BATCH_MYSQL_SQL);
				// MySQL LIMIT takes the offset, then the row count: pageNo 2 with pageSize 10
				// skips 20 rows ordered by id and returns the next 10.
				Stmt_query_Batch.setLong(1, pageNo * pageSize);
				Stmt_query_Batch.setLong(2, pageSize);
				ResultSet rs = Stmt_query_Batch.executeQuery();
				if (rs != null) {

					while (rs.next()) {
						
						clientInfo = new ClientInfo();
						clientInfo.setId(new Long(rs.getLong("id")));
						clientInfo.setGroupName(rs.getString("groupName"));
						clientInfo.setExpire(new Long(rs.getLong("expire")));
						clientInfo.setClientId(rs.getString("clientId"));
						clientInfo.setExtarinfo(rs.getString("extarinfo"));
						clientInfo.setPt(rs.getString("pt"));
						list.add(clientInfo);
						
					}
				}
				rs.close();
				Stmt_query_Batch.close();
				conn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(conn);
		}
		return list;
	}
	
	/**
	 * Paged read limited to one group, with the same page numbering and error handling as
	 * getBatch.
	 */
	public List<ClientInfo> getBatchByGroup(String groupName,long pageNo, long pageSize) {
		Connection conn = null;
		List<ClientInfo> list = new ArrayList<ClientInfo>();
		ClientInfo clientInfo = null;

		try {
			conn = dataSource.getConnection();
			if ((dataSourceType == null) || (dataSourceType.length() == 0)) {

				String _dataSourceType = conn.toString();
				if (_dataSourceType.contains("oracle")) {
					dataSourceType = "oracle";
				} else if (_dataSourceType.contains("mysql")) {
					dataSourceType = "mysql";
				}
			}

			if (dataSourceType.equalsIgnoreCase("oracle")) {
				PreparedStatement Stmt_query_Batch = conn.prepareStatement(QUERY_BATCH_GROUP_ORACLE_SQL);
				Stmt_query_Batch.setString(1, groupName);
				// Parameters follow the SQL text: group, upper bound, group, lower bound; pageNo 1
				// with pageSize 5 binds 10 and 5.
				Stmt_query_Batch.setLong(2, pageNo * pageSize + pageSize);
				Stmt_query_Batch.setString(3, groupName);
				Stmt_query_Batch.setLong(4, pageNo * pageSize);
				ResultSet rs = Stmt_query_Batch.executeQuery();
				if (rs != null) {

					while (rs.next()) {
						
						clientInfo = new ClientInfo();
						clientInfo.setId(new Long(rs.getLong("id")));
						clientInfo.setGroupName(rs.getString("groupName"));
						clientInfo.setExpire(new Long(rs.getLong("expire")));
						clientInfo.setClientId(rs.getString("clientId"));
						clientInfo.setExtarinfo(rs.getString("extarinfo"));
						clientInfo.setPt(rs.getString("pt"));
						list.add(clientInfo);
						
					}
				}
				rs.close();
				Stmt_query_Batch.close();
				conn.close();
			} else if (dataSourceType.equalsIgnoreCase("mysql")) {
				PreparedStatement Stmt_query_Batch = conn.prepareStatement(QUERY_BATCH_GROUP_MYSQL_SQL);
				Stmt_query_Batch.setString(1, groupName);
				// Here the group comes first, then the offset and the row count.
				Stmt_query_Batch.setLong(2, pageNo * pageSize);
				Stmt_query_Batch.setLong(3, pageSize);
				ResultSet rs = Stmt_query_Batch.executeQuery();
				if (rs != null) {

					while (rs.next()) {
						
						clientInfo = new ClientInfo();
						clientInfo.setId(new Long(rs.getLong("id")));
						clientInfo.setGroupName(rs.getString("groupName"));
						clientInfo.setExpire(new Long(rs.getLong("expire")));
						clientInfo.setClientId(rs.getString("clientId"));
						clientInfo.setExtarinfo(rs.getString("extarinfo"));
						clientInfo.setPt(rs.getString("pt"));
						list.add(clientInfo);
						
					}
				}
				rs.close();
				Stmt_query_Batch.close();
				conn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(conn);
		}
		return list;
	}
	
	/**
	 * Paged read of the rows for one clientId, with the same numbering and error handling as
	 * getBatch.
	 */
	public List<ClientInfo> getBatchByClientId(String clientId, long pageNo, long pageSize) {
		Connection conn = null;
		List<ClientInfo> list = new ArrayList<ClientInfo>();
		ClientInfo clientInfo = null;

		try {
			conn = dataSource.getConnection();
			if ((dataSourceType == null) || (dataSourceType.length() == 0)) {

				String _dataSourceType = conn.toString();
				if (_dataSourceType.contains("oracle")) {
					dataSourceType = "oracle";
				} else if (_dataSourceType.contains("mysql")) {
					dataSourceType = "mysql";
				}
			}

			if (dataSourceType.equalsIgnoreCase("oracle")) {
				PreparedStatement Stmt_query_Batch = conn.prepareStatement(QUERY_BATCH_CLIENTID_ORACLE_SQL);
				Stmt_query_Batch.setString(1, clientId);
				// pageNo 0 binds an upper bound of pageSize and a lower bound of 0, so the second
				// half of the MINUS is empty and removes nothing.
				Stmt_query_Batch.setLong(2, pageNo * pageSize + pageSize);
				Stmt_query_Batch.setString(3, clientId);
				Stmt_query_Batch.setLong(4, pageNo * pageSize);
				ResultSet rs = Stmt_query_Batch.executeQuery();
				if (rs != null) {

					while (rs.next()) {
						
						clientInfo = new ClientInfo();
						clientInfo.setId(new Long(rs.getLong("id")));
						clientInfo.setGroupName(rs.getString("groupName"));
						clientInfo.setExpire(new Long(rs.getLong("expire")));
						clientInfo.setClientId(rs.getString("clientId"));
						clientInfo.setExtarinfo(rs.getString("extarinfo"));
						clientInfo.setPt(rs.getString("pt"));
						list.add(clientInfo);
						
					}
				}
				rs.close();
				Stmt_query_Batch.close();
				conn.close();
			} else if (dataSourceType.equalsIgnoreCase("mysql")) {
				PreparedStatement Stmt_query_Batch = conn.prepareStatement(QUERY_BATCH_CLIENTID_MYSQL_SQL);
				Stmt_query_Batch.setString(1, clientId);
				Stmt_query_Batch.setLong(2, pageNo * pageSize);
				Stmt_query_Batch.setLong(3, pageSize);
				ResultSet rs = Stmt_query_Batch.executeQuery();
				if (rs != null) {

					while (rs.next()) {
						
						clientInfo = new ClientInfo();
						clientInfo.setId(new Long(rs.getLong("id")));
						clientInfo.setGroupName(rs.getString("groupName"));
						clientInfo.setExpire(new Long(rs.getLong("expire")));
						clientInfo.setClientId(rs.getString("clientId"));
						clientInfo.setExtarinfo(rs.getString("extarinfo"));
						clientInfo.setPt(rs.getString("pt"));
						list.add(clientInfo);
						
					}
				}
				rs.close();
				Stmt_query_Batch.close();
				conn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(conn);
		}
		return list;
	}
	
	/**
	 * Counts every row, including any with id 'root', which the MySQL page queries skip. Returns 0
	 * when the query fails or yields no row; getAllList relies on this value.
	 */
	public Long getClientCount() {
		Connection conn = null;
		long count = 0;
		try {
			conn = dataSource.getConnection();
			PreparedStatement Stmt_query_No = conn.prepareStatement(QUERY_COUNT_SQL);
			ResultSet rs = Stmt_query_No.executeQuery();
			if (rs.next()) {
				// The count is read as an int and widened to long.
				count = rs.getInt(1);
			}
			rs.close();
			Stmt_query_No.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Rows in one group, 0 on error as in getClientCount. Together with pageSize it gives the
	 * pages for getBatchByGroup: 25 rows at pageSize 10 need pages 0 to 2.
	 */
	public Long getCountByGroup(String groupName) {
		Connection conn = null;
		long count = 0;
		try {
			conn = dataSource.getConnection();
			PreparedStatement Stmt_query_No = conn.prepareStatement(QUERY_GROUP_COUNT_SQL);
			Stmt_query_No.setString(1, groupName);
			ResultSet rs = Stmt_query_No.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
			rs.close();
			Stmt_query_No.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Rows with the given clientId, counted the same way; 0 on error.
	 */
	public Long getCountByClientId(String clientId) {
		Connection conn = null;
		long count = 0;
		try {
			conn = dataSource.getConnection();
			PreparedStatement Stmt_query_No = conn.prepareStatement(QUERY_CLIENTID_COUNT_SQL);
			Stmt_query_No.setString(1, clientId);
			ResultSet rs = Stmt_query_No.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
			rs.close();
			Stmt_query_No.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
}
