/*
 * Loads the database settings once, when the class is first used: the static block locates
 * config.properties beside the jar or class folder the code runs from, reads it, and copies six
 * connection values into static fields that the getters return. A missing or unreadable file ends
 * the process with exit code -1, so no getter runs against a partly loaded config. main only
 * prints a test line.
 */
package com.lenovo.lps.ukitool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Config {
	private static final Logger logger = Logger.getLogger(Config.class);
	private static Properties config = new Properties();
	
	private static String storeJdbcUrl;
	private static String storeJdbcUser;
	private static String storeJdbcPass;
	
	private static String ukiJdbcUrl;
	private static String ukiJdbcUser;
	private static String ukiJdbcPass;
	
	static {
		// 获取配置文件路径
		// The location's decoded path: a space or other character stays as it is in the folder's name.
		String url = URI.create(Config.class.getProtectionDomain().getCodeSource().getLocation().toString()).getPath();
		System.out.println(url);
		// Searching back from length-2 skips a trailing slash, so "/app/lib/tool.jar" gives
		// "/app/lib" and the folder "/app/classes/" gives "/app".
		int lastsplitor = url.lastIndexOf('/', (url.length() - 2));
		String basePath = url.substring(0, lastsplitor);
		String configPath = basePath + "/config.properties";
		
		// 读取配置文件
		logger.info("Loading Config file:" + configPath);
		try {
			config.load(new FileInputStream(new File(configPath)));
		} catch (FileNotFoundException e) {
			System.err.println("Config file not exists:" + configPath);
			// FileNotFoundException is caught before IOException because it is a subclass; on this
			// path the process stops with only a console message.
			System.exit(-1);
		} catch (IOException e) {
			logger.error("Error reading config file:" + configPath);
			e.printStackTrace();
			System.exit(-1);
		}
		
		// 加载参数
		storeJdbcUrl = config.getProperty("STORE_JDBC_URL");
		// getProperty returns null for a key the file lacks, so the matching getter then returns
		// null.
		storeJdbcUser = config.getProperty("STORE_JDBC_USER");
		storeJdbcPass = config.getProperty("STORE_JDBC_PASS");
		
		ukiJdbcUrl = config.getProperty("UKI_JDBC_URL");
		ukiJdbcUser = config.getProperty("UKI_JDBC_USER");
		ukiJdbcPass = config.getProperty("UKI_JDBC_PASS");
	}
	
	public static String getStoreJdbcUrl() {
		return storeJdbcUrl;
	}

	public static String getStoreJdbcUser() {
		return storeJdbcUser;
	}

	public static String getStoreJdbcPass() {
		return storeJdbcPass;
	}

	public static String getUkiJdbcUrl() {
		return ukiJdbcUrl;
	}

	public static String getUkiJdbcUser() {
		return ukiJdbcUser;
	}

	public static String getUkiJdbcPass() {
		return ukiJdbcPass;
	}
	
	public static void main(String[] args) {
		System.out.println("test!");
	}
}
