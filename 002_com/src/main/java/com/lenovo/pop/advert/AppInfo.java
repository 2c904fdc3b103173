/*
 * Plain serializable record naming an app and where its icon is.
 */
package com.lenovo.pop.advert;

import java.io.Serializable;

/** A recommended app of the quit dialog. */
public class AppInfo implements Serializable {
	public String name;
	public String packageName;
	public String iconAddr;
	public int versionCode;
}
