/*
 * Binds the event, session and analysis DAO classes to one SQLiteDatabase and hands out
 * DaoSessions built from their shared config map. createAllTables creates the tables in that
 * order, and sessions default to IdentityScopeType.Session.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public final class SchemaDaoMaster extends AbstractDaoMaster {
	/**
	 * Must equal the version that SchemaOpenHelper passes to SQLiteOpenHelper, which is also 13.
	 */
	public static final int SCHEMA_VERSION = 13;

	/** Creates underlying database tables using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		EventDao.createTable(db, ifNotExists);
		SessionDao.createTable(db, ifNotExists);
		AnalysisDao.createTable(db, ifNotExists);
	}

	public SchemaDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(EventDao.class);
		registerDaoClass(SessionDao.class);
		registerDaoClass(AnalysisDao.class);
	}
	
	public DaoSession createSession() {
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession createSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

	@Override
	public AbstractDaoSession newSession(IdentityScopeType type) {
		return createSession(type);
	}

	@Override
	public AbstractDaoSession newSession() {
		return createSession();
	}
	
}
