package org.apache.hadoop.security;

import com.lenovo.lps.hds.agent.mbean.ServerUserInfo;
import com.lenovo.lps.hds.shared.client.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.hadoop.metrics.util.MBeanUtil;

public class UserCache {
	
	/**
	 * Static lock guarding both the user map and the method filter set of the single instance.
	 */
	private static final ReadWriteLock lock = new ReentrantReadWriteLock(); 
	// How the data is used:
	// - The most frequently invoked operation is authorization;
	// - UserInfo update is an order of magnitude less frequent than authorization, and
	// insertion is point operation, it doesn't matter performance suffers some since the
	// number of users is limited and doesn't grow fast;
	// - users removal is less frequent than update, so we don't care about its affect;
	private HashMap<String, UserInfo> userInfo = new HashMap<String, UserInfo>(); 
	private HashSet<String> set = new HashSet<String>();
	
    private static class SingletonHolder 
    { 
        /**
         * Holder idiom: the instance, and its MBean registration, is created on first call to
         * instance().
         */
        static UserCache instance = new UserCache(); 
    } 
	
    private UserCache() {
		// Registers the user info MBean once, during construction of the singleton.
		MBeanUtil.registerMBean("System", "UserInfo", new ServerUserInfo());
    	loadFilter();
    } 
    
	// this class provides cache for users, since the requests from one client are serialized,
	// so the process concurrency here depends on the number of client of the process. When a client is
	// removed from the cluster, it's possible it still connect with the name node, so we need to update
	// the user info cache in a timely manner
	public static UserCache instance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Add user info for a given user, if there is an existing
	 *     one, it will be replaced
	 */
	public void addUserInfo(UserInfo info) {
		Lock writerLock = lock.writeLock(); 
        try { 
        	writerLock.lock();
			// Keyed by user name, so a later info for the same user replaces the earlier one.
			userInfo.put(info.getUserName(), info);
        } finally { 
        	writerLock.unlock();
        }
	}
	
	/**
	 * @param key the user name whose info is removed
	 */
	public void removeUserInfo(String key) {
		Lock writerLock = lock.writeLock(); 
        try { 
        	writerLock.lock();
			userInfo.remove(key);
        } finally { 
        	writerLock.unlock();
        }
	}
	
	/**
	 * @param callMethod string description of an interface call
	 * @return true if the given interface is one of
	 *     such interfaces we invoked with ugi holding credential
	 */
	public boolean validate(String callMethod) {
		Lock readerLock = lock.readLock();   
        try {   
        	readerLock.lock();
			// Only calls whose method name is one of the filter entries loaded below are treated
			// as requiring credentials.
			return set.contains(callMethod);
        } finally {   
        	readerLock.unlock();   
        }  
	}
	
	/**
	 * @return the user info map
	 */
	public HashMap<String, UserInfo> getUsers() {
		Lock readerLock = lock.readLock();   
        try {   
        	readerLock.lock();
			// Returns the live map itself; the read lock covers only handing out the reference,
			// not later reads by the caller.
			return userInfo;
        } finally {   
        	readerLock.unlock();   
        }
	}
	
	/**
	 * @param userName the userName
	 * @return userInfo for given userName
	 */
	public UserInfo getUserInfo(String userName) {
		Lock readerLock = lock.readLock();   
        try {   
        	readerLock.lock();
			return userInfo.get(userName);
        } finally {   
        	readerLock.unlock();   
        }
	}
	
	// add customized validation here, the policy we use here is hardcoded
	private void loadFilter() {
		// Runs in the constructor, before the instance is published; the lock keeps writes ordered
		// with later readers.
		Lock writerLock = lock.writeLock(); 
        try { 
        	writerLock.lock();
    		set.add("create");
    		set.add("getBlockLocations"); /*assign locations*/
    		set.add("append"); 
    		set.add("rename"); 
    		set.add("delete"); 
    		set.add("mkdirs"); 
    		set.add("getListing"); 
    		set.add("getFileInfo");
        } finally { 
        	writerLock.unlock();
        }
	}
	
    /**
     * Keeps deserialization from producing a second cache instance.
     */
    private Object readResolve() {  
        return instance();  
    }

}
