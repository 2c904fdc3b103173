/*
 * Callback that is told the path, the new data and the field after a change.
 */
package com.lenovo.lps.push.zkconfigurer;

public interface ConfigChangeListener {
	
	void configChanged(String zkPath,Object data,String fieldName);

}
