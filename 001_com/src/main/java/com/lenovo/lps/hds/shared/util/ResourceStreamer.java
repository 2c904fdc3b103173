/*
 * Pluggable source of resource streams that JarFileLoader uses in place of the classpath.
 */
package com.lenovo.lps.hds.shared.util;

import java.io.InputStream;

public interface ResourceStreamer {
	
	public InputStream getResourceAsStream( String resource );

}
