/*
 * Converts between dotted keys and ZooKeeper paths: toZkPath("lps.name.") gives "/lps/name", and
 * toPropertieKey("/lps/name") gives "lps.name".
 */
package com.lenovo.lps.push.zkconfigurer;

public class PathUtils {
	protected static String toZkPath(String path) {
		String zkPath = "/" + path.replaceAll("\\.", "/");
		if (zkPath.endsWith("/")) {
			zkPath = zkPath.substring(0, zkPath.length() - 1);
		}
		// Collapses the doubled slash left by a key that already starts with one, so "/a.b"
		// becomes "/a/b".
		zkPath = zkPath.replaceAll("//", "/");
		return zkPath;
	}

	protected static String toPropertieKey(String path) {
		String pPath = path.replace("/", ".");
		if (pPath.endsWith(".")) {
			pPath = pPath.substring(0, pPath.length() - 1);
		}
		return pPath.substring(1);
	}
}
