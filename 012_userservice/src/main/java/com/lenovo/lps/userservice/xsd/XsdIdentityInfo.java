/*
 * Holds string constants that name the elements of an identity info record, one field per element.
 */
package com.lenovo.lps.userservice.xsd;

/**
 * Element names of an Identity Info.
 */
public class XsdIdentityInfo {
    // ----------------------------------------------------------------------------------------------------------------
    // Library-wide Constants Definition
    // ----------------------------------------------------------------------------------------------------------------
    public final static String USERID = "UserID";
    /**
     * Field names do not always match the case of their values: USERID, for instance, holds
     * "UserID".
     */
    public final static String DeviceID = "DeviceID";
    public final static String Username = "Username";
    public final static String AccountType = "AccountType";;
    public final static String LoginAgentType = "LoginAgentType";
    public final static String IssuetTime = "IssuetTime";
    public final static String TTL = "TTL";
    /**
     * Each value is kept spelled exactly as the element name it stands for.
     */
    public final static String Heartbeat = "Heartbeat";
}
