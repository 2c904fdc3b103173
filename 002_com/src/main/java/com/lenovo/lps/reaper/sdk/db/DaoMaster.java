/*
 * Registers the event, session and analysis DAOs for schema version 14 and creates sessions that
 * share this master's database and config map. createAllTables builds each DAO's table. newSession
 * without an argument uses a session-wide identity scope.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 14): knows all DAOs.
 */
public final class DaoMaster extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        EventDao.createTable(db, ifNotExists);
        SessionDao.createTable(db, ifNotExists);
        AnalysisDao.createTable(db, ifNotExists);
    }

	public DaoMaster(SQLiteDatabase db) {
        // Registration fills daoConfigMap, and each DaoSession clones its configs from that map by
        // DAO class, so a DAO not registered here has no config there.
        super(db, 14);
        registerDaoClass(EventDao.class);
        registerDaoClass(SessionDao.class);
        registerDaoClass(AnalysisDao.class);
    }

    @Override
    public final DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public final DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
