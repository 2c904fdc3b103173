/*
 * Serializable bean whose fields are filled from the reply's JSON keys named in the JsonField
 * annotations, with the payload held in a nested DataBean.
 */
package com.lenovo.lsf.lenovoid.userauth.bean;

import com.lenovo.pop.net.JsonField;

import java.io.Serializable;

/** Reply of gameCertification/loginout: how often and whether to report online time. */
public class LoginOutResult implements Serializable {
    @JsonField(name = "code")
    public int code;
    @JsonField(name = "message")
    public String message;
    @JsonField(name = "data")
    public DataBean data;

    public static class DataBean implements Serializable {
        @JsonField(name = "duration")
        public int duration;
        @JsonField(name = "enable")
        public boolean enable;
        /**
         * A long, so session ids beyond the int range fit.
         */
        @JsonField(name = "sessionId")
        public long sessionId;
        @JsonField(name = "pi")
        public String pi;
    }
}
