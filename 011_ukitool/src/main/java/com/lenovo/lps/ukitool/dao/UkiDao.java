/*
 * Writes one converted user into the UKI database on each save call. Address, phone and email rows
 * are inserted only when their fields are non-null, and each carries fixed source, language and
 * extra-info values. The key-info row is then updated if one exists for the user id, or inserted
 * otherwise, with a sequence supplying every new row id. All statements run on one connection
 * taken from ConnectionManager in the constructor and closed by finalize.
 */
package com.lenovo.lps.ukitool.dao;

import com.lenovo.lps.ukitool.Config;
import com.lenovo.lps.ukitool.util.ConnectionManager;
import com.lenovo.lps.ukitool.vo.UkiData;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class UkiDao {

	/**
	 * The country is always 'CN'; the user id, province and city are bound to the three
	 * placeholders in that order.
	 */
	public static final String INS_ADDR_SQL = "insert into UKI_ADDRESS(id,USERID,F_COUNTRY,F_PROVINCE,F_CITY,isdefault,deleted,REGISTER_SOURCE,REGISTER_LANG,REGISTER_EXTRAINFO) values(SEQ_UKI_ADDRESS.nextval,?,'CN',?,?,0,0,'sns','zh-CN','import form store')";
	public static final String INS_TEL_SQL = "insert into UKI_TEL(id,USERID,TELNUM,istel,isdefault,deleted,REGISTER_SOURCE,REGISTER_LANG,REGISTER_EXTRAINFO) values(SEQ_UKI_TEL.nextval,?,?,0,0,0,'sns','zh-CN','import form store')";
	public static final String INS_EMIL_SQL = "insert into UKI_MAIL(id,userid,email,isdefault,deleted,REGISTER_SOURCE,REGISTER_LANG,REGISTER_EXTRAINFO) values(SEQ_UKI_MAIL.nextval,?,?,0,0,'sns','zh-CN','import form store')";
	public static final String INS_UKI_SQL = "INSERT INTO UKI_USERKEYINFO(id,userid,register_lang,register_extrainfo,gender,birthyear,\tbirthmonth,\tbirthday,careercode,udfcareer,deleted,REGISTER_SOURCE,UPDATE_TIME) VALUES\t(SEQ_UKI_USERKEYINFO.nextval,?,'zh-CN','import form store',?,?,?,?,?,?,0,'sns',?)";
	public static final String UPD_UKI_SQL = "UPDATE UKI_USERKEYINFO set register_extrainfo='import form store',gender=?,birthyear=?,birthmonth=?,birthday=?,careercode=?,udfcareer=?,UPDATE_TIME=? where userid=?";
	public static final String SEL_UKI_EXIST = "select * from UKI_USERKEYINFO where userid = ?";
	private static final Logger logger = Logger.getLogger(Config.class);
	
	private Connection conn;

	public UkiDao() throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
		conn = ConnectionManager.getInstance().getConnection();
	}

	/**
	 * getId and getUpdateTime must be non-null, and on the insert path sex and the three birth
	 * fields must be too, because setLong and Date(long) unbox them. Each call inserts new
	 * address, phone and email rows, so saving the same user twice adds those rows twice, while
	 * the key-info row is updated in place.
	 */
	public void save(UkiData ukiData) throws SQLException {
		
		// 保存地址
		if (ukiData.getResideProvince() != null
				|| ukiData.getResideCity() != null) {
			PreparedStatement stmt = conn.prepareStatement(INS_ADDR_SQL);
			stmt.setLong(1, ukiData.getId());
			stmt.setString(2, ukiData.getResideProvince());
			stmt.setString(3, ukiData.getResideCity());
			stmt.execute();
			stmt.close();
		}
		// 保存电话号码
		if (ukiData.getPhoneNumber() != null) {
			PreparedStatement stmt = conn.prepareStatement(INS_TEL_SQL);
			stmt.setLong(1, ukiData.getId());
			stmt.setString(2, ukiData.getPhoneNumber());
			stmt.execute();
			stmt.close();
		}
		// 保存邮件地址
		if (ukiData.getEmail() != null) {
			PreparedStatement stmt = conn.prepareStatement(INS_EMIL_SQL);
			stmt.setLong(1, ukiData.getId());
			stmt.setString(2, ukiData.getEmail());
			stmt.execute();
			stmt.close();
		}
		// 保存userkey
		PreparedStatement stmt = conn.prepareStatement(SEL_UKI_EXIST);
		stmt.setLong(1, ukiData.getId());
		ResultSet rs = stmt.executeQuery();
		// Missing birth and gender values are filled from the stored row: an input birthYear of
		// null with 1990 stored writes 1990 back. careerCode and udfCareer are not merged, so a
		// null from the input replaces the stored value.
		if (rs.next()) {
			//update
			// 缺失的字段取已有记录的值
			ukiData.setId(rs.getLong("USERID"));
			if (ukiData.getBirthDay() == null) {
				ukiData.setBirthDay(rs.getLong("BIRTHDAY"));
			}
			if (ukiData.getBirthYear() == null) {
				ukiData.setBirthYear(rs.getLong("BIRTHYEAR"));
			}
			if (ukiData.getBirthMonth() == null) {
				ukiData.setBirthMonth(rs.getLong("BIRTHMONTH"));
			}
			if (ukiData.getSex() == null) {
				ukiData.setSex(rs.getLong("GENDER"));
			}
			rs.close();
			stmt.close();
			
			PreparedStatement stmt2 = conn.prepareStatement(UPD_UKI_SQL);
			stmt2.setLong(1, ukiData.getSex());
			stmt2.setLong(2, ukiData.getBirthYear());
			stmt2.setLong(3, ukiData.getBirthMonth());
			stmt2.setLong(4, ukiData.getBirthDay());
			stmt2.setString(5, ukiData.getCareerCode());
			stmt2.setString(6, ukiData.getUdfCareer());
			// getUpdateTime is read as milliseconds since the epoch, as java.sql.Date(long)
			// requires.
			stmt2.setDate(7, new Date(ukiData.getUpdateTime()));
			// The user id goes last to match the placeholder in the WHERE clause.
			stmt2.setLong(8, ukiData.getId());
			
			logger.info("the userId " + ukiData.getId() + " 's info was updated");
			stmt2.execute();
			stmt2.close();
		} else {
			//insert
			PreparedStatement stmt3 = conn.prepareStatement(INS_UKI_SQL);
			// The eight placeholders follow the column order; the language, extra info, deleted
			// flag and source are literals in the SQL.
			stmt3.setLong(1, ukiData.getId());
			stmt3.setLong(2, ukiData.getSex());
			stmt3.setLong(3, ukiData.getBirthYear());
			stmt3.setLong(4, ukiData.getBirthMonth());
			stmt3.setLong(5, ukiData.getBirthDay());
			stmt3.setString(6, ukiData.getCareerCode());
			stmt3.setString(7, ukiData.getUdfCareer());
			stmt3.setDate(8, new Date(ukiData.getUpdateTime()));
			
			logger.info("the userId " + ukiData.getId() + " 's info was inserted");
			stmt3.execute();
			stmt3.close();
		}
		rs.close();
		stmt.close();
		
	}

	@Override
	protected void finalize() throws Throwable {
		conn.close();
		super.finalize();
	}
	
}
