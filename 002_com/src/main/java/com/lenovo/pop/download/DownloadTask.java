/*
 * Plain mutable record of one download request, shared by downloader and registry.
 */
package com.lenovo.pop.download;

public final class DownloadTask {
	public String url;
	public String title;
	public String filePath;
	public int networkType = 0;
	public int id;//流水ID
	public int failCount;//下载失败的次数
	public String tag;//下载表示标志
}
