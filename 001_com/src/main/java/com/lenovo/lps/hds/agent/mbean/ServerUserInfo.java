package com.lenovo.lps.hds.agent.mbean;

import com.lenovo.lps.hds.shared.security.UserCache;

/**
 * Shows the names of the users in the user cache.
 */
public class ServerUserInfo implements ServerUserInfoMBean {

    @Override
    public String[] getUserNames() {
        return UserCache.instance().getUsers().keySet().toArray(new String[0]);
    }
}
