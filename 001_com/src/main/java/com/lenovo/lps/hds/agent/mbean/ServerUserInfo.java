package com.lenovo.lps.hds.agent.mbean;

/**
 * The user cache's management bean.
 */
public class ServerUserInfo implements ServerUserInfoMBean {
}
