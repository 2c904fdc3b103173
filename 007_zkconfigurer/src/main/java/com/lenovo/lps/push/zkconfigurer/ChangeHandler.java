/*
 * Callback that receives a ZooKeeper path and its new typed value.
 */
package com.lenovo.lps.push.zkconfigurer;

public interface ChangeHandler<T> {
	void valueChange(String zkPath,T data);
}
