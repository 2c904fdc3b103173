/*
 * Mutable holder whose public fields are filled in directly by callers. toString renders every
 * field as "name|value" pairs joined by "||" after a fixed header.
 */
package com.lenovo.lsf.lenovoid.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键注册信息存储
 */
public final class OneKeyInfo {


    public String queryMessage = "";

    public String invalidTime = "0";

    /**
     * Both lists start empty rather than null, so toString and callers can iterate them without a
     * null check.
     */
    public List<String> numberFromList = new ArrayList<String>();

    public List<String> numberSendList = new ArrayList<String>();

    public String sendBody = "";

    public String password = "";

    /**
     * The only field without a default; until it is set, toString prints it as "null".
     */
    public String errorMessage;

    @Override
    public final String toString() {
        final String TO_SHOW = "{one key info}";
        final String INFO_SEP = "||";
        StringBuilder builder = new StringBuilder(TO_SHOW);
        builder.append("{query Message|").append(queryMessage);
        builder.append(INFO_SEP).append("invalidTime|").append(invalidTime);
        builder.append(INFO_SEP).append("numberFromList|")
                .append(numberFromList);
        builder.append(INFO_SEP).append("numberSendList|")
                .append(numberSendList);
        builder.append(INFO_SEP).append("sendBody|").append(sendBody);
        builder.append(INFO_SEP).append("Password|").append(password);
        builder.append(INFO_SEP).append("errorMessage|").append(errorMessage);
        builder.append("}");
        return builder.toString();
    }
}
