/*
 * Prepares the Sigar native libraries by copying the Linux and Windows variants bundled under /lib
 * on the classpath into a library directory, then loading the Sigar class. loadSigar runs these
 * steps in order and is synchronized, so concurrent callers do not extract at the same time.
 */
package com.lenovo.lps.hds.shared.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.StringTokenizer;

import org.hyperic.sigar.cmd.Runner;

public class SigarLoaderHelper {

    /**
     * Takes the first entry of java.library.path, falls back to the first entry of java.ext.dirs,
     * and then to the relative path temp.
     */
    private static String getSystemLibPath() {
	String property = System.getProperty("java.library.path");
	String path = null;
	String sep = System.getProperty("path.separator");
	StringTokenizer st = new StringTokenizer(property, sep);
	if (st.hasMoreElements()) {
	    path = st.nextToken();
	} else {
	    property = System.getProperty("java.ext.dirs");
	    st = new StringTokenizer(property, sep);
	    if (st.hasMoreElements()) {
		path = st.nextToken();
	    } else {
		path = new File("temp").getPath();
	    }
	}
	return path;
    }

    private static void unzipLib(String path, String[] libNames) {
	Class<SigarLoaderHelper> clazz = SigarLoaderHelper.class;

	for (String lib : libNames) {
	    String filepath = lib;
	    String[] split = lib.split("/");
	    // Keeps only the last path segment, so "/lib/sigar-x86-winnt.dll" is written to path +
	    // "/sigar-x86-winnt.dll".
	    if (split != null && split.length > 0) {
		filepath = "/" + split[split.length - 1];
	    }
	    File file = new File(path + filepath);
	    // Existing files are left alone, so only missing libraries are written.
	    if (!file.isFile() || !file.exists()) {
		writeLib(file, clazz.getResourceAsStream(lib));
	    }
	}
    }

    /**
     * Returns the number of bytes copied, or -1 after printing the error; once the output file is
     * open, both streams are closed either way.
     */
    private static long writeLib(File file, InputStream in) {
	try {
	    System.out.println("Write " + file.getAbsolutePath());
	    FileOutputStream out = new FileOutputStream(file);
	    byte[] buf = new byte[4096];
	    try {
		long writeCount = 0;
		int bytesRead = 0;
		while ((bytesRead = in.read(buf)) >= 0) {
		    out.write(buf, 0, bytesRead);
		    writeCount += bytesRead;
		}
		return writeCount;
	    } finally {
		out.close();
		in.close();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}

    }

    public static synchronized void loadSigar() {
	String libPath = getSystemLibPath();
	unzipLib(libPath, new String[] { "/lib/libsigar-x86-linux.so",
		"/lib/libsigar-ia64-linux.so", "/lib/libsigar-amd64-linux.so",
		"/lib/sigar-x86-winnt.dll", "/lib/sigar-x86-winnt.lib",
		"/lib/sigar-amd64-winnt.dll" });
	try {
	    ClassLoader classLoader = SigarLoaderHelper.class.getClassLoader();
	    // A ClassNotFoundException is only printed, not passed on to the caller.
	    classLoader.loadClass("org.hyperic.sigar.Sigar");
	} catch (ClassNotFoundException e) {
	    e.printStackTrace();
	}
    }

    public static void main(String[] args) throws Exception {
	Runner.main(args);
    }
}
