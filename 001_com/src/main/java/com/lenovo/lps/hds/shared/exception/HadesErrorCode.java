/*
 * Base error codes held as interface constants, which are implicitly public, static and final. The
 * ranges from LFSMGM_UI to SECURITY step by 10000, and subinterfaces such as ClientErrorCode add
 * small offsets to them.
 */
package com.lenovo.lps.hds.shared.exception;

/**
 * 
 * <p>
 * Base error codes
 */
public interface HadesErrorCode {

	final int UNKNOW_ERROR = 100;

	final int LFSMGM_UI = 10000;

	final int LFSMGM_BUSINESS = 20000;

	final int LFSMGM_DAO = 30000;

	final int LFSMGM_HTTP = 40000;

	final int OTHER = 1000;

	final int ERROR_NAMENODE = 50000;
	final int ERROR_DATANODE = 60000;
	final int ERROR_CLIENT = 70000;
	final int ERROR_OTHER = 80000;
	final int SECURITY = 90000;
}
