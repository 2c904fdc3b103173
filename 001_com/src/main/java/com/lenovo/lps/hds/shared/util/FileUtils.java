/*
 * Static file helpers that delete files quietly, test whether a file has content, build temporary
 * file paths, and take the name and extension from a path string.
 */
package com.lenovo.lps.hds.shared.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

	public static void deleteFile(File... files) {
		for (File file : files) {
			try {
				if (file != null && file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 判断文件是否存在且有内容
	 * 
	 * @throws IOException
	 */
	public static boolean exist(File file) throws IOException {
		// Null, missing or directory inputs give false, and a file counts only when available()
		// reports at least one byte, so an empty file also gives false.
		if (file == null || !file.exists() || !file.isFile()) {
			return false;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			return in.available() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			IOUtils.cleanup(in);
		}
	}

	public synchronized static String getTempFile(String name) {
		String tempPath = null;

		try {
			tempPath = ImageUtils.getTempPath(name);
		} catch (IOException e) {
			// Fallback when ImageUtils cannot supply a path: the system temp directory, plus the
			// current millisecond count and .jpg.
			StringBuffer buff = new StringBuffer();
			buff.append(System.getProperty("java.io.tmpdir"));
			buff.append("/");
			buff.append(System.currentTimeMillis());
			buff.append(".jpg");

			tempPath = buff.toString();
		}

		return tempPath;
	}

	public static String getTempPath() {
		return new File(getTempFile("abc.jpg")).getParentFile().getPath();
	}

	/**
	 * 获取文件名称，不带路径
	 * 
	 * @param path
	 * @return String
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		// A bare name with no separator is returned as is, e.g. "a.txt" -> "a.txt"
		// and "d/a.txt" -> "a.txt".
		String[] split = path.split("[\\\\/]");

		// Splitting "/" yields an empty array, hence the length check; trailing empty parts are
		// dropped, so "d/" gives "d".
		return split.length > 0 ? split[split.length - 1] : "";
	}

	/**
	 * 获取文件类型
	 * 
	 * @param path
	 */
	public static String getFileType(String path) {
		String name = getFileName(path);

		int index = name.lastIndexOf(".");

		// index > 0 skips a leading dot: ".cfg" gives "", while "a.tar.gz" gives "gz".
		if (index > 0) {
			return name.substring(index + 1);
		}

		return "";
	}

}
