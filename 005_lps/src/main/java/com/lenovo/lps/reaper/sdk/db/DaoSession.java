/*
 * Builds a greenDAO session over one SQLite database that holds three DAOs, for events, sessions
 * and analysis records. For each DAO the constructor copies the shared config from the map, gives
 * the copy an identity scope of the requested type, builds the DAO from it and this session, then
 * registers it under its entity class so the base session's generic entity calls reach the right
 * DAO.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public final class DaoSession extends AbstractDaoSession {

	private final DaoConfig eventDaoConfig;
	private final DaoConfig sessionDaoConfig;
	private final DaoConfig analysisDaoConfig;

	private final EventDao eventDao;
	private final SessionDao sessionDao;
	private final AnalysisDao analysisDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// The shared config is cloned before the scope is set, so the scope belongs to this
		// session's copy; a map missing this DAO class throws NullPointerException here.
		eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
		eventDaoConfig.initIdentityScope(type);

		sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
		sessionDaoConfig.initIdentityScope(type);

		analysisDaoConfig = daoConfigMap.get(AnalysisDao.class).clone();
		analysisDaoConfig.initIdentityScope(type);

		eventDao = new EventDao(eventDaoConfig, this);
		sessionDao = new SessionDao(sessionDaoConfig, this);
		analysisDao = new AnalysisDao(analysisDaoConfig, this);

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
