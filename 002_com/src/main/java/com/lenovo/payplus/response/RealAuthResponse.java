/*
 * String codes for real-name authentication results and age checks, in a class that cannot be
 * instantiated.
 */
package com.lenovo.payplus.response;

public class RealAuthResponse {

    private RealAuthResponse() {
    }

    /**
     * SUCCESS_SURE and UNDER_EIGHTEEN both equal "0", so compare each only with its matching
     * field.
     */
    public static final String REAL_AUTH_SUCCESS_SURE = "0";
    public static final String REAL_AUTH_SUCCESS_NOT_SURE = "12";
    public static final String REAL_AUTH_OVER_EIGHTEEN = "1";
    public static final String REAL_AUTH_UNDER_EIGHTEEN = "0";
    public static final String REAL_AUTH_FAIL_ERROR = "FAIL_ERROR";
}
