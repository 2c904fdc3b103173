/*
 * Persists Event entities in the EVENT table through greenDAO and fills each event with the
 * current visit session, network state and app configuration before it is written. bindValues and
 * the two readEntity methods convert between entity and row, turning the priority into its ordinal
 * and the parameter map into a JSON string and back. addSessionVisits, which needs setDaoSession
 * called first, loads the first session row or creates one, stores it in mSession and then raises
 * sessionVisitsUpdated. saveEvent and insertOrReplaceInTx wait on that flag before copying session
 * values onto events, and resetSessionVisits lowers it again.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.Level;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.LazyList;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * DAO for table EVENT.
 */
public class EventDao extends AbstractDao<Event, String> {
	private static final String TAG = "EVENTDAO";

	public static final String TABLENAME = "EVENT";

	/**
	 * Seeded with the construction time; it only supplies each event's randomVal in saveEvent.
	 */
	private Random random = new Random(System.currentTimeMillis());
	/**
	 * Gate shared between addSessionVisits, which sets it in its finally block, and saveEvent,
	 * which polls it; while false, events are not stamped because mSession may be stale or null.
	 */
	private boolean sessionVisitsUpdated;
	private SessionDao mSessionDao;
	/**
	 * Session whose values are copied onto every saved event; a blank fallback Session carries
	 * sessionId 0, zero view times and visits 1.
	 */
	private Session mSession;
	/**
	 * Counts one-second waits in saveEvent; reaching MAX_TIME_THRESHOLD (6) ends the wait after
	 * about six seconds.
	 */
	private int timeCounter = 0;
	private static final int MAX_TIME_THRESHOLD = 6;

	public EventDao(DaoConfig config) {
		super(config);
	}
	
	public EventDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'EVENT' (...), so
		// running it on an existing database leaves the table and its rows untouched.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// Column order must match the EventDao$Properties ordinals, the bind indexes in bindValues
		// (ordinal + 1) and the cursor offsets in readEntity.
		db.execSQL("CREATE TABLE " + constraint + "'EVENT' (" + //
				"'ID' TEXT PRIMARY KEY ," + // 0: id
				"'PKG' TEXT," + // 1: pkg
				"'ACCOUNT' TEXT," + // 2: account
				"'SESSION_ID' INTEGER," + // 3: sessionId
				"'RANDOM_VAL' INTEGER," + // 4: randomVal
				"'SESSION_TIME_FIRST' INTEGER," + // 5: sessionTimeFirst
				"'SESSION_TIME_PRE' INTEGER," + // 6: sessionTimePre
				"'SESSION_TIME_CUR' INTEGER," + // 7: sessionTimeCur
				"'VISITS' INTEGER," + // 8: visits
				"'CATEGORY' TEXT," + // 9: category
				"'ACTION' TEXT," + // 10: action
				"'LABEL' TEXT," + // 11: label
				"'VALUE' REAL," + // 12: value
				"'NETWORK_STATUS' INTEGER," + // 13: networkStatus
				"'NET_SUB_TYPE' INTEGER," + // 14: netSubType
				"'USER_ID' TEXT," + // 15: userId
				"'USER_ID_CLASS' TEXT," + // 16: userIdClass
				"'EVENT_TIME' INTEGER," + // 17: eventTime
				"'APP_VERSION_CODE' INTEGER," + // 18: appVersionCode
				"'APP_VERSION_NAME' TEXT," + // 19: appVersionName
				"'APP_CHANNEL' TEXT," + // 20: appChannel
				"'PRIO' INTEGER," + // 21: prio
				"'PARAMMAP' TEXT);"); // 22: param
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, Event entity) {
		// The statement is reused, and a null field below is skipped rather than bound, so without
		// this clear it would keep the previous entity's value instead of becoming SQL NULL.
		stmt.clearBindings();
 
		String id = entity.getId();
		if (id != null) {
			stmt.bindString(1, id);
		}
 
		String pkg = entity.getPkg();
		if (pkg != null) {
			stmt.bindString(2, pkg);
		}
 
		String account = entity.getAccount();
		if (account != null) {
			stmt.bindString(3, account);
		}
 
		Integer sessionId = entity.getSessionId();
		if (sessionId != null) {
			stmt.bindLong(4, sessionId);
		}
 
		Integer randomVal = entity.getRandomVal();
		if (randomVal != null) {
			stmt.bindLong(5, randomVal);
		}
 
		Long sessionTimeFirst = entity.getSessionTimeFirst();
		if (sessionTimeFirst != null) {
			stmt.bindLong(6, sessionTimeFirst);
		}
 
		Long sessionTimePre = entity.getSessionTimePre();
		if (sessionTimePre != null) {
			stmt.bindLong(7, sessionTimePre);
		}
 
		Long sessionTimeCur = entity.getSessionTimeCur();
		if (sessionTimeCur != null) {
			stmt.bindLong(8, sessionTimeCur);
		}
 
		Integer visits = entity.getVisits();
		if (visits != null) {
			stmt.bindLong(9, visits);
		}
 
		String category = entity.getCategory();
		if (category != null) {
			stmt.bindString(10, category);
		}
 
		String action = entity.getAction();
		if (action != null) {
			stmt.bindString(11, action);
		}
 
		String label = entity.getLabel();
		if (label != null) {
			stmt.bindString(12, label);
		}
 
		Double value = entity.getValue();
		if (value != null) {
			stmt.bindDouble(13, value);
		}
 
		Integer networkStatus = entity.getNetworkStatus();
		if (networkStatus != null) {
			stmt.bindLong(14, networkStatus);
		}
 
		Integer netSubType = entity.getNetSubType();
		if (netSubType != null) {
			stmt.bindLong(15, netSubType);
		}
 
		String userId = entity.getUserId();
		if (userId != null) {
			stmt.bindString(16, userId);
		}
 
		String userIdClass = entity.getUserIdClass();
		if (userIdClass != null) {
			stmt.bindString(17, userIdClass);
		}
 
		Long eventTime = entity.getEventTime();
		if (eventTime != null) {
			stmt.bindLong(18, eventTime);
		}
 
		Integer appVersionCode = entity.getAppVersionCode();
		if (appVersionCode != null) {
			stmt.bindLong(19, appVersionCode);
		}
 
		String appVersionName = entity.getAppVersionName();
		if (appVersionName != null) {
			stmt.bindString(20, appVersionName);
		}
 
		String appChannel = entity.getAppChannel();
		if (appChannel != null) {
			stmt.bindString(21, appChannel);
		}
 
		// Stored as the enum ordinal; readEntity maps it back through getPriority.
		Level priority = entity.getPriority();
		if (priority != null) {
			stmt.bindLong(22, priority.ordinal());
		}
    
		ParamMap paramMap = entity.getParamMap();
		if (paramMap != null) {
			// Stores the JSON produced by buildParamtoString; if serialization fails, that method
			// logs and returns an empty string, which is stored in place of NULL.
			stmt.bindString(23, buildParamtoString(paramMap));
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, final int offset) {
		// Column 0 is ID, the text primary key, so the key is read from the same position as the
		// entity's id.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}    

	/** @inheritdoc */
	@Override
	public Event readEntity(Cursor cursor, int offset) {
		// NULL numeric columns come back as 0 rather than null, while text, priority and parameter
		// columns stay null; an event saved with a null visits, for example, reads back with
		// visits 0.
		Event entity = new Event( //
			cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pkg
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // account
			cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // sessionId
			cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // randomVal
			cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5), // sessionTimeFirst
			cursor.isNull(offset + 6) ? 0 : cursor.getLong(offset + 6), // sessionTimePre
			cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7), // sessionTimeCur
			cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8), // visits
			cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // category
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // action
			cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // label
			cursor.isNull(offset + 12) ? 0 : cursor.getDouble(offset + 12), // value
			cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13), // networkStatus
			cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14), // netSubType
			cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userId
			cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // userIdClass
			cursor.isNull(offset + 17) ? 0 : cursor.getLong(offset + 17), // eventTime
			cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18), // appVersionCode
			cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // appVersionName
			cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // appChannel
			cursor.isNull(offset + 21) ? null : getPriority(cursor.getInt(offset + 21)), // level
            cursor.isNull(offset + 22) ? null : buildStringtoParam(cursor.getString(offset + 22)) // paramMap
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Event entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
		entity.setPkg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setSessionId(cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3));
		entity.setRandomVal(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4));
		entity.setSessionTimeFirst(cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5));
		entity.setSessionTimePre(cursor.isNull(offset + 6) ? 0 : cursor.getLong(offset + 6));
		entity.setSessionTimeCur(cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7));
		entity.setVisits(cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8));
		entity.setCategory(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setAction(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setLabel(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setValue(cursor.isNull(offset + 12) ? 0 : cursor.getDouble(offset + 12));
		entity.setNetworkStatus(cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13));
		entity.setNetSubType(cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14));
		entity.setUserId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setUserIdClass(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
		entity.setEventTime(cursor.isNull(offset + 17) ? 0 : cursor.getLong(offset + 17));
		entity.setAppVersionCode(cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18));
		entity.setAppVersionName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
		entity.setAppChannel(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPriority(cursor.isNull(offset + 21) ? null : getPriority(cursor.getInt(offset + 21)));
        entity.setParamMap(cursor.isNull(offset + 22) ? null : buildStringtoParam(cursor.getString(offset + 22)));
	}
	
	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(Event entity, long rowId) {
		// The key is the entity's own string id, so the SQLite rowId returned by the insert is
		// ignored.
		return entity.getId();
	}
	
	/** @inheritdoc */
	@Override
	public String getKey(Event entity) {
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Serializes the parameter map to a JSON string.
	 */
	private String buildParamtoString(ParamMap paramMap) {
		// Output shape: {"name":[...],"value":[...],"extra":[{"key":k,"name":v},...]}, with names
		// and values taken from slots 1 to 5 of the map.
		JSONObject json = new JSONObject();
		JSONArray names = new JSONArray();
		JSONArray values = new JSONArray();
		JSONArray extras = new JSONArray();
		// putString skips null, so a map with only slots 1 and 2 set yields two-element name and
		// value arrays.
		for (int i = 1; i <= 5; i++) {
			putString(names, paramMap.getName(i));
			putString(values, paramMap.getValue(i));
		}
		try {
			json.put("name", names);
			json.put("value", values);
			// The extras array is put into the object before it is filled; JSONObject keeps the
			// array by reference, so entries appended in the loop below still appear in toString.
			json.put("extra", extras);
			Set<Map.Entry<String, String>> extrasSet = paramMap.getExtraParams().entrySet();
			for (Map.Entry<String, String> entry : extrasSet) {
				buildJSONArray(extras, entry);
			}
			return json.toString();
		} catch (JSONException e) {
			Logger2.exception(TAG, e.getMessage(), e);
		}

		return "";
	}

	/**
	 * build JSONArray
	 * 
	 * @param arrs
	 *            the JSONArray to save the map.entry
	 * @param entry
	 *            the map.entry
	 */
	private void buildJSONArray(JSONArray arrs, Map.Entry<String, String> entry) throws JSONException {
		// Stores the entry's value under "name", which is the key buildStringtoParam reads back
		// with e.getString("name").
		JSONObject object = new JSONObject();
		object.put("key", entry.getKey());
		object.put("name", entry.getValue());
		arrs.put(object);
	}

	/**
	 * add string to jsonarray
	 * 
	 * @param arrs
	 *            the target jsonarray
	 * @param str
	 *            the string; null is skipped
	 */
	private void putString(JSONArray arrs, String str) {
		if (str != null) {
			arrs.put(str);
		}
	}

	/**
	 * Reverses buildParamtoString: it fills slots 1 to at most 5 from the name and value arrays,
	 * then adds each extras object as a key and name. On a JSONException, such as a missing
	 * "name", "value" or "extra" key or unparsable text, it logs and returns whatever was put
	 * before the failure, at worst an empty ParamMap.
	 */
	private ParamMap buildStringtoParam(String str) {
		ParamMap paramMap = new ParamMap();
		try {
			JSONObject json = new JSONObject(str);
			JSONArray names = json.getJSONArray("name");
			JSONArray values = json.getJSONArray("value");

			if (names != null && values != null) {
				// Caps the slot count at 5: seven stored names fill slots 1 to 5, and three fill
				// slots 1 to 3.
				int length = 5 < names.length()?5:names.length();
				for (int i = 1; i <= length; i++) {
					// Names and values are paired by index; a missing value reads as null.
					paramMap.put(i, names.getString(i - 1), values.isNull(i - 1) ? null : values.getString(i - 1));
				}
			}

			// extra
			JSONArray extras = json.getJSONArray("extra");
			if (extras != null) {
				int len = extras.length();
				for (int i = 0; i < len; i++) {
					// Each element is read as an object with "key" and "name" fields, the form
					// buildJSONArray writes.
					JSONObject e = (JSONObject) extras.get(i);
					paramMap.putExtra(e.getString("key"), e.getString("name"));
				}
			}
		} catch (JSONException e) {
			Logger2.exception(TAG, e.getMessage(), e);
		}
		return paramMap;
	}

	/**
	 * Only the ordinal of LV1 maps to LV1; every other stored number, including unknown ones,
	 * becomes LV0.
	 */
	private Level getPriority(int priority) {
		if (priority == Level.LV1.ordinal())
			return Level.LV1;
		return Level.LV0;
	}
	
	/**
	 * Must be called before addSessionVisits; with no SessionDao the query throws, the exception
	 * is logged and mSession falls back to a blank Session.
	 */
	public void setDaoSession(SessionDao daoSession) {
        mSessionDao = daoSession;
	}
	
	/**
	 * After this, saveEvent calls block until addSessionVisits runs again or the six-second wait
	 * runs out.
	 */
	public void resetSessionVisits() {
        sessionVisitsUpdated = false;
	}	
	
	/**
	 * Records one more visit in the first session row, or creates that row on first use, then
	 * publishes it as mSession and opens the gate for saveEvent.
	 */
	public void addSessionVisits() {
        LazyList<Session> sessionList = null;
	    
	    try {
	    	sessionList = mSessionDao.queryBuilder().listLazy();
            long now = System.currentTimeMillis();
            Session session = null;
            // On the first visit the row id is the current time in ms, and masking with
            // Integer.MAX_VALUE clears the sign bit so the random sessionId is never negative.
            if (sessionList.size() <= 0) {
                session = new Session();
                session.setId(System.currentTimeMillis());
                session.setSessionId((new SecureRandom()).nextInt() & Integer.MAX_VALUE);
                session.setFirstView(now);
                session.setPreviousView(now);
                session.setCurrentView(now);
                session.setVisits(1);
                mSessionDao.insertOrReplace(session);
            } else {
            	// Example: a row with currentView T1 and visits 3 becomes previousView T1,
            	// currentView now, visits 4.
            	session = sessionList.get(0);
                session.setPreviousView(session.getCurrentView());
                session.setCurrentView(now);
                session.setVisits(session.getVisits() + 1);
                mSessionDao.update(session);
            }
            mSession = session;
	    } catch (Exception e) {
            Logger2.exception(TAG, e.getMessage(), e);
	    } finally {
		    // Runs even when the query or write fails, so waiting saves are released. The lazy
		    // list holds an open cursor and is closed here, and a failure with no earlier session
		    // leaves a blank Session in mSession.
		    sessionVisitsUpdated = true;
		    if(sessionList != null && (!sessionList.isClosed()))
		    	sessionList.close();
		    if (mSession == null) {
		        mSession = new Session();
		    }
		}
	}
    
    @Override
	public void insertOrReplaceInTx(Iterable<Event> events) {
        // Each event is stamped first without being written, then the base method writes the whole
        // batch in one transaction; the Iterable is walked twice, so it must support a second
        // iteration.
        Iterator<Event> iterator = events.iterator();
        while (iterator.hasNext()) {
        	saveEvent(iterator.next(), false);
        }
   	    super.insertOrReplaceInTx(events);
	}
	
	public void saveEvent(Event event) {
	    saveEvent(event, true);
	}
	
	/**
	 * With isSingle true the event is written at once through insertOrReplace; with false its
	 * fields are only filled, as insertOrReplaceInTx needs. Exceptions are logged and not
	 * rethrown, so a failed write leaves no row and gives the caller no signal.
	 */
	public void saveEvent(Event event, boolean isSingle) {

        //get the session visits first.
        while (!sessionVisitsUpdated) {
            // Polls once a second; an interrupt resets the counter to 0 before it is incremented,
            // so the six-try limit starts over.
            try {
                Logger2.debug(TAG, "waiting for session visits update.");
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger2.error(TAG, "InterruptedException when waiting for session visits update.");
                timeCounter = 0;
            }
            timeCounter ++;
            // After six passes, about six seconds, the gate is forced open and events are stamped
            // from a blank Session instead of waiting forever.
            if (timeCounter >= MAX_TIME_THRESHOLD) {
                timeCounter = 0;
                sessionVisitsUpdated = true;
                mSession = new Session();
                break;
            }
        }

        try {
            // nextInt(Integer.MAX_VALUE) yields a value from 0 to Integer.MAX_VALUE - 1.
            event.setRandomVal(random.nextInt(Integer.MAX_VALUE));
            event.setSessionId(mSession.getSessionId());
            event.setSessionTimeCur(mSession.getCurrentView());
            event.setSessionTimeFirst(mSession.getFirstView());
            event.setSessionTimePre(mSession.getPreviousView());
            event.setVisits(mSession.getVisits());
            // Network and app version fields are refreshed from NetworkState and ConfigManager at
            // save time, overwriting whatever the caller set.
            event.setNetSubType(NetworkState.getNetworkSubtype());
            event.setNetworkStatus(NetworkState.getNetworkType());
            event.setAppChannel(ConfigManager.getInstance().getChannel());
            event.setAppVersionCode(ConfigManager.getInstance().getAppVersionCode());
            event.setAppVersionName(ConfigManager.getInstance().getAppVersionName());
            
            if (isSingle)
        	    insertOrReplace(event);
        } catch (Exception e) {
            Logger2.exception(TAG, e.getMessage(), e);
        }

	}

}
