/*
 * Client error codes, each one ERROR_CLIENT plus an offset, grouped by tens: init 10-12, operate
 * 20-24, parameter 30-32, write 40-41, read 50-51, then one code per API operation from 60 upward.
 * These are compile-time constants, so their values are inlined into calling classes, and those
 * classes must be recompiled if a value here changes.
 */
package com.lenovo.lps.hds.shared.exception.client;

import com.lenovo.lps.hds.shared.exception.HadesErrorCode;

/**
 * <p>
 * Client error codes, offsets from {@code ERROR_CLIENT}
 * 
 */
public interface ClientErrorCode extends HadesErrorCode {

    // ==========Init error==========
    final int ERROR_CLIENT_INIT = ERROR_CLIENT + 10;

    /**
     * Worked example: ERROR_CLIENT 70000 + 11 gives 70011. Within a group, the offsets step by one
     * from the group's tens value.
     */
    final int ERROR_CLIENT_LOADCERT = ERROR_CLIENT + 11;

    final int ERROR_CLIENT_SAFEMODEL = ERROR_CLIENT + 12;

    // ==========Operate error==========
    final int ERROR_CLIENT_INVALID_WRITE = ERROR_CLIENT + 20;

    final int ERROR_CLIENT_INVALID_READ = ERROR_CLIENT + 21;

    final int ERROR_CLIENT_DEADUSER = ERROR_CLIENT + 22;

    final int ERROR_USER_INVALID = ERROR_CLIENT + 23;

    final int ERROR_CLIENT_ERROR_SIZE = ERROR_CLIENT + 24;

    // ==========User's Param error==========
    final int ERROR_CLIENT_PARAM_ERROR = ERROR_CLIENT + 30;

    final int ERROR_CLIENT_OVERMAXSIZE = ERROR_CLIENT + 31;

    final int ERROR_CLIENT_LOCAL_ERROR = ERROR_CLIENT + 32;

    // ==========Write error==========
    final int ERROR_CLIENT_WRITE_INIT = ERROR_CLIENT + 40;

    final int ERROR_CLIENT_WRITE = ERROR_CLIENT + 41;

    // ==========Read error==========
    final int ERROR_CLIENT_READ_INIT = ERROR_CLIENT + 50;

    final int ERROR_CLIENT_READ = ERROR_CLIENT + 51;

    // ==========Java API error==========
    final int ERROR_CLIENT_DELETE = ERROR_CLIENT + 60;

    final int ERROR_CLIENT_CREATE = ERROR_CLIENT + 70;

    final int ERROR_CLIENT_RENAME = ERROR_CLIENT + 80;

    /**
     * From 60 onward, each operation takes its own multiple of ten. This leaves room for related
     * codes, such as decode's 161 beside encode's 160.
     */
    final int ERROR_CLIENT_FILESIZE = ERROR_CLIENT + 90;

    final int ERROR_CLIENT_FILEEXIST = ERROR_CLIENT + 100;

    final int ERROR_CLIENT_LIST_ERROR = ERROR_CLIENT + 110;

    final int ERROR_CLIENT_VIEW_ERROR = ERROR_CLIENT + 120;

    final int ERROR_CLIENT_ABBRE_IMAGE = ERROR_CLIENT + 130;

    final int ERROR_CLIENT_APPEND_ERROR = ERROR_CLIENT + 140;

    final int ERROR_CLIENT_CLOSING = ERROR_CLIENT + 150;

    final int ERROR_CLIENT_ENCODE = ERROR_CLIENT + 160;

    final int ERROR_CLIENT_DECODE = ERROR_CLIENT + 161;

    /**
     * This is the highest operation offset, 170, giving 70170. The inner error's offset of 1000
     * keeps every client code between 70010 and 71000, below ERROR_OTHER's 80000.
     */
    final int ERROR_CLIENT_ENCRYPT_TYPE_EXSIST = ERROR_CLIENT + 170;

    // ==========Something Unexpected Error==========
    final int ERROR_CLIENT_INNERERROR = ERROR_CLIENT + 1000;

}
