/*
 * Integer result codes held as constants in a class that cannot be instantiated.
 */
package com.lenovo.payplus.response;

public class RetCodeResponse {

    //私有的构造函数阻止该类被继承
    private RetCodeResponse() {

    }

    /**
     * All fifteen codes are distinct, so a returned code matches at most one constant; SUCCESS is
     * 0.
     */
    public static final int SUCCESS = 0;
    public static final int INVALID_ST = 2;
    public static final int TOKENID_INVALID = 9;
    public static final int GOODS_INVALID = 11;
    public static final int USER_REALAUTH_LIMIT = 12;
    public static final int BALANCE_NOT_APPLICABLE = 105;
    public static final int PAY_ACCOUNT_INSUFFICIENT = 106;
    public static final int ORDER_WAITING = 219;//订单等待中
    public static final int ORDER_FINISHED = 220;
    public static final int LENOVO = 318;
    public static final int ST_INVALID = 500;
    public static final int SYSTEM_ERROR = 998;
    public static final int OTHER_ERROR = 999;

    public static final int PAY_UT_ERROR = 331;
    public static final int CHARGE_UT_ERROR = 332;
}
