package com.lenovo.lps.hds.agent.mbean;

/**
 * Management interface of ServerUserInfo, which a standard MBean needs to be registered.
 */
public interface ServerUserInfoMBean {
}
