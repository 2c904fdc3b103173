/*
 * Wraps the SQLite event store. open() builds the database through the upgrade helper on the
 * redirecting context and caches the session's three DAOs in fields, and every other method uses
 * those fields, so open() must run first. Reads copy at most 300 rows into arrays, counts walk a
 * lazy list that is closed in a finally block, and deletes and clears go straight to the DAOs.
 */
package com.lenovo.lps.reaper.sdk.db.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.AnalysisDao;
import com.lenovo.lps.reaper.sdk.db.DaoSession;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.EventDao;
import com.lenovo.lps.reaper.sdk.db.EventDao$Properties;
import com.lenovo.lps.reaper.sdk.db.SchemaDaoMaster;
import com.lenovo.lps.reaper.sdk.db.SchemaUpgradeHelper;
import com.lenovo.lps.reaper.sdk.db.SessionDao;
import com.lenovo.lps.reaper.sdk.util.DbFileName;
import com.lenovo.lps.reaper.sdk.util.Level;

import de.greenrobot.dao.query.LazyList;

import java.util.List;
import java.util.Random;

/**
 * @brief sqlite操作的api封装
 */
public final class DbManager {

	private Random random = new Random(System.currentTimeMillis());
	private SdCardDatabaseContext context;
	private SQLiteDatabase database;
	private SchemaDaoMaster daoMaster;
	private DaoSession daoSession;
	private EventDao eventDao;
	private SessionDao sessionDao;
	private AnalysisDao analysisDao;

	/**
	 * @brief 使用默认数据库目录创建
	 * @param appContext
	 *            上下文
	 */
	public DbManager(Context appContext) {
		this(appContext, null);
	}

	/**
	 * A null filesDir keeps the platform's default database directory, since the wrapping context
	 * only redirects when a directory is set.
	 */
	public DbManager(Context appContext, String filesDir) {

		this.context = new SdCardDatabaseContext(appContext);
		this.context.setDatabaseDir(filesDir);
	}

	public DbManager() {
	}

	/**
	 * @brief open db
	 */
	public void open() {
		// The context passed here decides where the file lives through its getDatabasePath
		// override; getWritableDatabase creates or upgrades the file as needed.
		database = new SchemaUpgradeHelper(context, DbFileName.getDbFileName(),
				null).getWritableDatabase();
		daoMaster = new SchemaDaoMaster(database);
		daoSession = daoMaster.createSession();
		eventDao = daoSession.getEventDao();
		sessionDao = daoSession.getSessionDao();
		analysisDao = daoSession.getAnalysisDao();
		// Must follow the DAO fetches above, since sessionDao is still null before them.
		eventDao.setDaoSession(sessionDao);
	}

	public EventDao getEventDao() {
		return eventDao;
	}

	public AnalysisDao getAnalysisDao() {
		return analysisDao;
	}

	/**
	 * @brief db执行查询操作
	 * @return Event的元素数组
	 */
	public Event[] queryEvents() {
		// Caps each batch at 300 rows; an empty table yields a zero-length array, not null.
		List list = eventDao.queryBuilder().limit(300).list();
		Event[] events = new Event[list.size()];
		list.toArray(events);
		// Clearing only drops the list's references after the copy; the array still holds every
		// element.
		list.clear();
		return events;
	}

	/**
	 * @brief api外部接口，用于查询事件记录
	 * @param level
	 *            事件类型
	 */
	public Event[] queryEvents(Level level) {
		// Matches rows whose stored priority equals the level's ordinal, so reordering the Level
		// constants changes which rows match.
		List list = eventDao.queryBuilder()
				.where(EventDao$Properties.Prio.eq(level.ordinal()))
				.limit(300).list();
		Event[] events = new Event[list.size()];
		list.toArray(events);
		list.clear();
		return events;
	}

	/**
	 * @brief 获取符合当前等级的事件记录数
	 * @param level
	 *            事件等级
	 */
	public int countEvents(Level level) {
		LazyList strategy = null;

		try {
			strategy = eventDao.queryBuilder()
					.where(EventDao$Properties.Prio.eq(level.ordinal())).listLazy();

			// listLazy holds an open cursor; the finally block closes it even when size() throws,
			// and skips closing when the query failed and left the variable null.
			return strategy.size();
		} finally {
			if (strategy != null && !strategy.isClosed()) {
				strategy.close();
			}
		}
	}

	/**
	 * @brief 获取事件记录总数
	 */
	public int countEvents() {
		LazyList strategy = null;

		try {
			strategy = eventDao.queryBuilder().listLazy();

			return strategy.size();
		} finally {
			if (strategy != null && !strategy.isClosed()) {
				strategy.close();
			}
		}
	}

	/**
	 * @brief 查询用户分析数据
	 * @return 用户分析数据，类型，记录数等信息
	 */
	public Analysis[] queryAnalysis() {
		// Same 300-row cap as the event reads.
		List list = analysisDao.queryBuilder().limit(300).list();
		Analysis[] events = new Analysis[list.size()];
		list.toArray(events);
		list.clear();
		return events;
	}

	/**
	 * @brief 获取用户分析数据条个数
	 * @return 用户分析数据数量
	 */
	public int countAnalysis() {

		LazyList list = null;

		try {
			list = analysisDao.queryBuilder().listLazy();

			return list.size();
		} finally {
			if (list != null && !list.isClosed()) {
				list.close();
			}
		}
	}

	/**
	 * @brief 删除分析数据
	 * @param events
	 *            分析数据列表
	 */
	public void deleteAnalysis(Analysis[] events) {
		// All given rows are removed in one transaction.
		analysisDao.deleteInTx(events);
	}

	/**
	 * @brief 删除事件数据
	 * @param events
	 *            事件数据列表
	 */
	public void deleteEvents(Event[] events) {
		eventDao.deleteInTx(events);
	}

	/**
	 * @brief 删除事件列表
	 * @param list
	 *            事件列表
	 */
	public void deleteEventList(List list) {
		eventDao.deleteInTx(list);
	}

	public void addSessionVisits() {
		eventDao.addSessionVisits();
	}

	public void resetSessionVisits() {
		eventDao.resetSessionVisits();
	}

	/**
	 * @brief 清空事件数据库
	 */
	public void clearAll() {
		// Each deleteAll runs on its own, so a failure partway leaves the earlier tables already
		// emptied.
		eventDao.deleteAll();
		sessionDao.deleteAll();
		analysisDao.deleteAll();
	}
}
