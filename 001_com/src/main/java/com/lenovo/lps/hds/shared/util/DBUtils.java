/*
 * Stores serializable Java objects in a Berkeley DB JE database under ./data, keyed by the UTF-8
 * bytes of a string. getInstance builds one shared instance, and its constructor opens the
 * environment, the database and a class catalog. getObj, putObj and delete reopen the store from
 * the saved path, cache size and name whenever close has left db null, and putObj and delete close
 * it again when they finish.
 */
package com.lenovo.lps.hds.shared.util;

import com.sleepycat.bind.EntryBinding;
import com.sleepycat.bind.serial.SerialBinding;
import com.sleepycat.bind.serial.StoredClassCatalog;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBUtils {
    private static DBUtils instance;
    private Environment env;
    private Database db;
    private StoredClassCatalog classCatalog;
    private String dbFile;
    private long cacheSize;
    private String dbName;

    private static Log logger = LogFactory.getLog(DBUtils.class);

    /**
     * Synchronized so that concurrent first calls build only one instance; the directory is
     * created before the environment is opened inside it.
     */
    public static synchronized DBUtils getInstance() {
	if (instance == null) {
	    String current = "./data";
	    if (logger.isInfoEnabled()) {
		logger.info("The DB file path: " + current);
	    }

	    File file = new File(current);
	    if (!file.exists()) {
		file.mkdirs();
	    }

	    // The cache size is passed to EnvironmentConfig.setCacheSize, and the private constructor
	    // adds the database name Memory.
	    instance = new DBUtils(current, 1000000L);
	}

	return instance;
    }

    private DBUtils(String dbFile, long cacheSize) {
	this(dbFile, cacheSize, "Memory");
    }

    public DBUtils(String dbFile, long cacheSize, String dbName) {
	this.dbFile = dbFile;
	this.cacheSize = cacheSize;
	this.dbName = dbName;

	open(dbFile, cacheSize, dbName);
    }

    /**
     * A DatabaseException is logged, not rethrown, so db can stay null; the calling method then
     * fails inside its own try and returns null or false.
     */
    public void open(String dbFile, long cacheSize, String dbName) {
	EnvironmentConfig envConfig = new EnvironmentConfig();
	envConfig.setAllowCreate(true);
	envConfig.setCacheSize(cacheSize);

	DatabaseConfig dbConfig = new DatabaseConfig();
	dbConfig.setAllowCreate(true);

	try {
	    // Open the environment, creating one if it does not exist
	    env = new Environment(new File(dbFile), envConfig);

	    // Open the database, creating one if it does not exist
	    db = env.openDatabase(null, dbName, dbConfig);

	    // The catalog lives in the same database as the records, and SerialBinding uses it to
	    // write and read the class descriptions of values.
	    classCatalog = new StoredClassCatalog(db);
	} catch (DatabaseException e) {
	    logger.error("Database creat error.dbFile=" + dbFile);
	}
    }

    /**
     * Closes the database before its environment and nulls both fields, which is what makes the
     * next data call reopen them.
     */
    public final void close() {
	try {
	    if (db != null) {
		db.close();
		db = null;
	    }

	    if (env != null) {
		env.cleanLog();
		env.close();
		env = null;
	    }
	} catch (DatabaseException e) {
	    logger.error("database close error", e);
	}
    }

    /**
     * A miss or a read error both lead to writing the default: getObj("hi", "Hello world!") stores
     * the text the first time and then reads it back.
     */
    public Object getObj(String key, Object defValue) {
	Object value = getObj(key);
	if (value == null) {
	    putObj(key, defValue);

	    return defValue;
	}

	return value;
    }

    public Object getObj(String key) {
	try {
	    if (db == null) {
		open(dbFile, cacheSize, dbName);
	    }

	    EntryBinding dataBinding = new SerialBinding(classCatalog,
		    Object.class);

	    byte[] aKey = key.getBytes("UTF-8");
	    DatabaseEntry theKey = new DatabaseEntry(aKey);
	    DatabaseEntry theData = new DatabaseEntry();

	    OperationStatus status = db.get(null, theKey, theData,
		    LockMode.DEFAULT);

	    if (status != OperationStatus.SUCCESS) {
		return null;
	    }

	    Object p = dataBinding.entryToObject(theData);

	    return p;
	} catch (Exception e) {
	    logger.error("database getObject error", e);
	    return null;
	}
    }

    /**
     * Overwrites any existing value for the key, and the finally block closes the store after
     * every attempt, whether it succeeded or not.
     */
    public boolean putObj(String key, Object value) {
	try {
	    if (db == null) {
		open(dbFile, cacheSize, dbName);
	    }

	    String aKey = key;
	    DatabaseEntry theKey = new DatabaseEntry(aKey.getBytes("UTF-8"));

	    EntryBinding dataBinding = new SerialBinding(classCatalog,
		    Object.class);

	    DatabaseEntry theData = new DatabaseEntry();
	    dataBinding.objectToEntry(value, theData);

	    OperationStatus status = db.put(null, theKey, theData);

	    if (status != OperationStatus.SUCCESS) {
		return false;
	    }

	    return true;
	} catch (Exception e) {
	    logger.error("database putObject error:", e);
	    return false;
	} finally {
	    close();
	}
    }

    /**
     * Returns false both when the key is absent and when an error occurs, and closes the store
     * afterwards.
     */
    public boolean delete(String key) {
	try {
	    if (db == null) {
		open(dbFile, cacheSize, dbName);
	    }

	    byte[] theKey = key.getBytes("UTF-8");
	    OperationStatus status = db.delete(null, new DatabaseEntry(theKey));

	    if (status != OperationStatus.SUCCESS) {
		return false;
	    }

	    return true;
	} catch (Exception e) {
	    logger.error("database deletet error:", e);
	    return false;
	} finally {
	    close();
	}
    }

    public static void main(String[] args) {
	DBUtils.getInstance().getObj("hi", "Hello world!");
    }
}
