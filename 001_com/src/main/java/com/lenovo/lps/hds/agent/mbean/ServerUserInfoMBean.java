package com.lenovo.lps.hds.agent.mbean;

/**
 * Management view of the users the server knows.
 */
public interface ServerUserInfoMBean {

    String[] getUserNames();
}
