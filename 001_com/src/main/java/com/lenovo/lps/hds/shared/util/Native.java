/*
 * Extracts a bundled native library into the working directory the first time the class is
 * initialized, then loads it, and exposes its functions as native methods for cluster size, memory
 * figures and CPU usage.
 */
package com.lenovo.lps.hds.shared.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 读取native 属性类
 * 
 */

public class Native {
    static {
	try {
	    String libpath = System.getProperty("user.dir");
	    String osName = System.getProperty("os.name");
	    String osBit = System.getProperty("sun.arch.data.model");
	    
	    // The library name depends on the JVM data model and the OS: a 64-bit Linux JVM gives
	    // UFSServer64.so, and a 32-bit Windows JVM gives UFSServer32.dll.
	    StringBuffer extension = new StringBuffer();
	    if (osBit.equals("64")) {
		extension.append("64");
	    } else {
		extension.append("32");
	    }
	    
	    if(osName.startsWith("Windows")){
	    	extension.append(".dll");
	    }else{
	    	extension.append(".so");
	    }
	    
	    String fileName = "UFSServer" + extension;

	    // The resource is resolved relative to this class's package; any existing copy in the
	    // working directory is deleted and then written again.
	    InputStream inputStream = Native.class.getResource(fileName)
		    .openStream();
	    File dllFile = new File(new File(libpath), fileName);
	    if (dllFile.exists()) {
		dllFile.delete();
	    }

	    FileOutputStream outputStream = new FileOutputStream(dllFile);
	    byte[] array = new byte[8192];

	    for (int i = inputStream.read(array); i != -1; i = inputStream
		    .read(array)) {
		outputStream.write(array, 0, i);
	    }
	    
	    outputStream.close();

	    System.load(libpath + File.separator + fileName);
	} catch (Throwable e) {
	    // Any failure, including a missing resource, is rethrown unchecked, so initializing Native
	    // fails and none of its native methods can be used.
	    throw new RuntimeException("load native error!", e);
	}
    }

    
    public native int getClusterSize(String dataNodeHome);

    /**
     * 得到机器物理内存
     * 
     * @return
     */
    public native int getTotalMemory();

    /**
     * 得到使用的物理内存
     * 
     * @return
     */
    public native int getUsedMemory();

    /**
     * 得到CPU使用率
     * 
     * @return
     */
    public native int getCpuUseRatio();

    /**
     * Prints the CPU figure ten times, one second apart.
     */
    public static void main(String[] args) {
	for (int i = 0; i < 10; i++) {
	    Native nativeWrapper = new Native();
	    long cpu = nativeWrapper.getCpuUseRatio();
	    System.out.println("cpu: " + cpu);
	    try {
		Thread.sleep(1000);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
    }
}
