/*
 * Process-wide singleton that holds the logged-in users by name, plus a fixed set of allowed
 * operation names. All instance methods share one static read-write lock: adds and removes take
 * the write lock, lookups take the read lock. The instance is built lazily by the holder class on
 * the first call to instance(). Building it also registers a JMX bean and fills the operation set.
 */
package com.lenovo.lps.hds.shared.security;

import com.lenovo.lps.hds.agent.JMXAgent;
import com.lenovo.lps.hds.agent.mbean.ServerUserInfo;
import com.lenovo.lps.hds.shared.client.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserCache {
    
    /**
     * The lock is static, so it guards the one instance's map and set across all threads.
     */
    private final static ReadWriteLock lock = new ReentrantReadWriteLock();
    
    private HashMap<String, UserInfo> userInfo = null;
    private HashSet<String> set = null;
    
    /**
     * Private so the holder class is the only place an instance is made; it registers
     * ServerUserInfo under "System"/"UserInfo".
     */
    private UserCache() {
        userInfo = new HashMap<String, UserInfo>();
        set = new HashSet<String>();
        JMXAgent.registerBean(new ServerUserInfo(),
                "System", "UserInfo");
        loadFilter();
    }
    
    /**
     * The JVM runs this holder's initializer once, on first access, which makes creating the
     * instance thread-safe without explicit locking.
     */
    private static class SingletonHolder {
        static UserCache instance = new UserCache();
    }
    
    public static UserCache instance() {
        return SingletonHolder.instance;
    }
    
    public void addUserInfo(UserInfo user) {
        Lock l = lock.writeLock();
        try {
            l.lock();
            // Keyed by user name, so adding a second user with the same name replaces the first.
            userInfo.put(user.getUserName(), user);
        } finally {
            l.unlock();
        }
    }
    
    public void removeUserInfo(String userName) {
        Lock l = lock.writeLock();
        try {
            l.lock();
            userInfo.remove(userName);
        } finally {
            l.unlock();
        }
    }
    
    /**
     * Checks an operation name, not a user: it is true only for one of the eight names added in
     * loadFilter, and the match is case-sensitive.
     */
    public boolean validate(String name) {
        
        Lock l = lock.readLock();
        try {
            l.lock();
            return set.contains(name);
        } finally {
            l.unlock();
        }
    }
    
    /**
     * Returns the live map itself, so the read lock covers only handing out the reference, not any
     * later use of it.
     */
    public HashMap<String, UserInfo> getUsers() {
        Lock l = lock.readLock();
        try {
            l.lock();
            return this.userInfo;
        } finally {
            l.unlock();
        }
    }
    
    public UserInfo getUserInfo(String userName) {
        Lock l = lock.readLock();
        try {
            l.lock();
            return this.userInfo.get(userName);
        } finally {
            l.unlock();
        }
    }

    /**
     * Fills the allowed-operation set once, from the constructor; nothing else changes the set
     * afterwards.
     */
    private void loadFilter() {
        
        Lock l = lock.writeLock();
        try {
            l.lock();
            set.add("create");
            set.add("getBlockLocations");
            set.add("append");
            set.add("rename");
            set.add("delete");
            set.add("mkdirs");
            set.add("getListing");
            set.add("getFileInfo");
        } finally {
            l.unlock();
        }
    }
    
    private Object readResolve() {
        return instance();
    }
}
