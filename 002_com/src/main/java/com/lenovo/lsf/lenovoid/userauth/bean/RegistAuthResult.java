/*
 * Holds the parsed JSON reply of the real-name certification endpoint: a result code, a message,
 * and a data block with the certification status, pi, args, bizId and the per-scene verification
 * config. The config's two helpers match a check type from AuthVerifyBiz to the login or pay
 * status, and tell callers whether verification applies and whether it is forced.
 */
package com.lenovo.lsf.lenovoid.userauth.bean;

import com.lenovo.lsf.lenovoid.userauth.biz.AuthVerifyBiz;
import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

/**
 * 实名认证相关实体
 */
public class RegistAuthResult implements Serializable {

    /**
     * Values shared by loginForceStatus and payForceStatus. Only 1 and 3 are tested below, so any
     * other value, including 2, counts as needing verification but not forced.
     */
    private static final int VERIFY_STATUS_CLOSE = 1;//验证关闭
    private static final int VERIFY_STATUS_CAN_SKIP = 2;//可跳过
    private static final int VERIFY_STATUS_FORCE = 3;//强制

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public DataBean data;

    public static class DataBean implements Serializable {

        @JsonField(name = "verifyConfigStatus")
        public VerifyConfigStatusBean verifyConfigStatus;

        @JsonField(name = "certificationStatus")
        public int certificationStatus;

        @JsonField(name = "pi")
        public String pi;

        @JsonField(name = "args")
        public int args;

        @JsonField(name = "bizId")
        public String bizId;

        public static class VerifyConfigStatusBean implements Serializable {

            @JsonField(name = "loginForceStatus")
            public int loginForceStatus;

            @JsonField(name = "payForceStatus")
            public int payForceStatus;

            /**
             * Returns false only when the status for the matching check type is 1. An unknown
             * check type or any other status yields true; for example, checkType 2 with
             * payForceStatus 2 gives true.
             */
            public boolean isNeedVerify(int checkType) {
                if (checkType == AuthVerifyBiz.CHECK_BY_CP_LOGIN && loginForceStatus == VERIFY_STATUS_CLOSE) {
                    return false;
                }
                if (checkType == AuthVerifyBiz.CHECK_BY_PAY && payForceStatus == VERIFY_STATUS_CLOSE) {
                    return false;
                }
                return true;
            }

            /**
             * True only for status 3 on the matching check type. When isNeedVerify is true and
             * this is false, the user may skip the step.
             */
            public boolean isForceVerify(int checkType) {
                if (checkType == AuthVerifyBiz.CHECK_BY_CP_LOGIN && loginForceStatus == VERIFY_STATUS_FORCE) {
                    return true;
                }
                if (checkType == AuthVerifyBiz.CHECK_BY_PAY && payForceStatus == VERIFY_STATUS_FORCE) {
                    return true;
                }
                return false;
            }

        }

    }

}
