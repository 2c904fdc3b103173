/*
 * Builds one instance of each of the three DAOs from configs cloned out of the master's map and
 * gives each clone the requested identity scope. Each DAO is registered under its entity class so
 * the base session can route generic entity calls to it. The getters return these same instances
 * for the session's lifetime.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Manager of the DAO objects.
 */
public final class DaoSession extends AbstractDaoSession {
	private final DaoConfig eventConfig;
	private final DaoConfig sessionConfig;
	private final DaoConfig analysisConfig;
	
	private final EventDao eventDao;
	private final SessionDao sessionDao;
	private final AnalysisDao analysisDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning keeps the identity scope per session instead of changing the master's shared
		// config. A missing map entry fails here with a NullPointerException.
		eventConfig = daoConfigMap.get(EventDao.class).clone();
		eventConfig.initIdentityScope(type);
		sessionConfig = daoConfigMap.get(SessionDao.class).clone();
		sessionConfig.initIdentityScope(type);
		analysisConfig = daoConfigMap.get(AnalysisDao.class).clone();
		analysisConfig.initIdentityScope(type);

		eventDao = new EventDao(eventConfig, this);
		sessionDao = new SessionDao(sessionConfig, this);
		analysisDao = new AnalysisDao(analysisConfig, this);

		registerDao(Event.class, eventDao);
		registerDao(Session.class, sessionDao);
		registerDao(Analysis.class, analysisDao);


	}

	public EventDao getEventDao() {
		return eventDao;
	}

	public SessionDao getSessionDao() {
		return sessionDao;
	}

	public AnalysisDao getAnalysisDao() {
		return analysisDao;
	}
}
