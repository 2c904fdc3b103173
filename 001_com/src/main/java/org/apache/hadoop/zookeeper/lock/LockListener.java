/*
 * Callback contract telling a listener when a lock is acquired and when it is released.
 */
package org.apache.hadoop.zookeeper.lock;

public interface LockListener {	
	public abstract void lockAcquired();
	public abstract void lockReleased();
}
