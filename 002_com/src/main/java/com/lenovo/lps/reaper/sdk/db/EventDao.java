/*
 * Maps Event objects to the 23-column EVENT table, keyed by a text ID, and stamps each event with
 * visit-session, network and app details before it is stored. addSessionVisits loads or creates
 * the first row of the session table through the SessionDao given to setDaoSession, and caches it
 * in mSession. saveEvent waits on the sessionVisitsUpdated flag, then copies that cached session
 * into the event. ParamMap values pass through the PARAMMAP column as a JSON string. Calls are
 * expected in the order setDaoSession, addSessionVisits, then saveEvent; saving earlier blocks for
 * up to about six seconds.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.device.NetworkState;
import com.lenovo.lps.reaper.sdk.util.Priority;
import com.lenovo.lps.reaper.sdk.util.Logger2;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.LazyList;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO for table EVENT.
 */
public class EventDao extends AbstractDao<Event, String> {

    /**
     * Used only by addSessionVisits. If it was never set, that call fails inside its try, the
     * error is logged, and an empty Session becomes the fallback.
     */
    private SessionDao mSessionDao;

    /**
     * Seeded from the current time in milliseconds as text. Supplies each event's RANDOM_VAL in
     * the range 0 to Integer.MAX_VALUE - 1.
     */
    private SecureRandom random = new SecureRandom(String.valueOf(System.currentTimeMillis()).getBytes());

    /**
     * Session whose id, view times and visit count saveEvent copies into every event. It is
     * replaced by addSessionVisits, or by an empty Session after a wait timeout.
     */
    private Session mSession;

    /**
     * Gate for saveEvent. It is false at construction and after resetSessionVisits. It is set true
     * when addSessionVisits finishes, even if that call failed, or when the wait times out.
     */
    private boolean sessionVisitsUpdated;

    /**
     * Counts the one-second sleeps of the saveEvent wait. It is reset to 0 on timeout and on
     * interrupt.
     */
    private int timeCounter = 0;

    /**
     * Six sleeps of one second each, so a blocked save gives up after about six seconds.
     */
    private static final int MAX_TIME_THRESHOLD = 6;

    private static final String TAG = "EVENTDAO";

    public static final String TABLENAME = "EVENT";

    public EventDao(DaoConfig config) {
        super(config);
    }
    
    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Column order here fixes both the 1-based bind indexes in bindValues and the 0-based cursor
     * offsets in readEntity. For example, PRIO is bind index 22 and offset 21, so adding or moving
     * a column means changing all three together.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EVENT' (" +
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
                "'PRIO' INTEGER," + // 21: priority
                "'PARAMMAP' TEXT);"); // 22: paramMap
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmtPrevious, Event entity) {
    	// Any null field is left unbound after the bindings are cleared, so SQLite stores NULL for
    	// it. Without the clear, a reused statement would keep the previous entity's value in that
    	// slot.
    	String key;
    	Integer tmpIntegerValue;
    	Long tmpLongValue;
    	
    	//clear
        stmtPrevious.clearBindings();
 
        //id
        key = entity.getId();
        if (key !=null){
        	stmtPrevious.bindString(1,key);
        }
        
        //pkg
        key = entity.getPkg();
        if (key !=null){
        	stmtPrevious.bindString(2,key);
        }
 
        //account
        key = entity.getAccount();
        if (key !=null){
        	stmtPrevious.bindString(3,key);
        }
 
        //session-id
        tmpIntegerValue = entity.getSessionId();
        if (tmpIntegerValue !=null){
        	stmtPrevious.bindLong(4, tmpIntegerValue.intValue());
        }
 
        //random-val
        tmpIntegerValue = entity.getRandomVal();
        if (tmpIntegerValue !=null){
        	stmtPrevious.bindLong(5, tmpIntegerValue.intValue());
        }
 
        //session-time-first
        tmpLongValue = entity.getSessionTimeFirst();
        if (tmpLongValue!=null){
        	stmtPrevious.bindLong(6,tmpLongValue);
        }
 
        //session-time-pre
        tmpLongValue = entity.getSessionTimePre();
        if (tmpLongValue!=null){
        	stmtPrevious.bindLong(7, tmpLongValue);
        }
 
        //session-time-cur
        tmpLongValue = entity.getSessionTimeCur();
        if (tmpLongValue!=null){
        	stmtPrevious.bindLong(8, tmpLongValue);
        }
 
        //visits
        tmpIntegerValue = entity.getVisits();
        if (tmpIntegerValue!=null){
        	stmtPrevious.bindLong(9, tmpIntegerValue);
        }
 
        //category
        key = entity.getCategory();
        if (key !=null){
        	stmtPrevious.bindString(10,key);
        }
        //action
        key = entity.getAction();
        if (key !=null){
        	stmtPrevious.bindString(11, key);
        }
        
        //label
        key = entity.getLabel();
        if (key !=null){
        	stmtPrevious.bindString(12, key);
        }
        
        //value
        Double tmp = entity.getValue();
        if(tmp!=null){
        	stmtPrevious.bindDouble(13, tmp);
        }
        
        //network-status
        tmpIntegerValue = entity.getNetworkStatus();
        if(tmpIntegerValue!=null){
        	stmtPrevious.bindLong(14, tmpIntegerValue);
        }
        
        //net-sub-type
        tmpIntegerValue = entity.getNetSubType();
        if(tmpIntegerValue!=null){
        	stmtPrevious.bindLong(15, tmpIntegerValue);
        }
        
        //user-id
        key = entity.getUserId();
        if(key!=null){
        	stmtPrevious.bindString(16, key);
        }
        
        //user-id-class
        key = entity.getUserIdClass();
        if(key!=null){
        	stmtPrevious.bindString(17, key);
        }
        
        //event-time
        tmpLongValue = entity.getEventTime();
        if(tmpLongValue!=null){
        	stmtPrevious.bindLong(18, tmpLongValue);
        }

        //app-version-code
        tmpIntegerValue = entity.getAppVersionCode();
        if(tmpIntegerValue!=null){
        	stmtPrevious.bindLong(19, tmpIntegerValue);
        }

        //app-version-name
        key = entity.getAppVersionName();
        if(key!=null){
        	stmtPrevious.bindString(20, key);
        }
        
        //app-channel
        key = entity.getAppChannel();
        if(key!=null){
        	stmtPrevious.bindString(21, key);
        }
        //priority
        Priority priority = entity.getPriority();
        if(priority!=null){
        	// Priority is stored as its enum ordinal and turned back by getPriority, so reordering
        	// the Priority constants changes what existing rows mean.
        	stmtPrevious.bindLong(22, priority.ordinal());
        }
        
        //param map
        ParamMap param = entity.getParamMap();
        if(param!=null) {
        	// If serialising fails, buildParamtoString returns an empty string. That string is
        	// stored and later reads back as an empty ParamMap, because parsing it throws.
        	stmtPrevious.bindString(23,buildParamtoString(param));
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // Numeric NULLs come back as 0 rather than null, so a field left null by bindValues
        // returns as 0; for example, a missing sessionId reads as 0. Text, priority and paramMap
        // NULLs stay null.
        Event entity = new Event(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pkg
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // account
            cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // sessionId
            cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // randomVal
            cursor.isNull(offset + 5) ? 0l : cursor.getLong(offset + 5), // sessionTimeFirst
            cursor.isNull(offset + 6) ? 0l : cursor.getLong(offset + 6), // sessionTimePre
            cursor.isNull(offset + 7) ? 0l : cursor.getLong(offset + 7), // sessionTimeCur
            cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8), // visits
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // category
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // action
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // label
            cursor.isNull(offset + 12) ? 0d : cursor.getDouble(offset + 12), // value
            cursor.isNull(offset + 13) ? 0: cursor.getInt(offset + 13), // networkStatus
            cursor.isNull(offset + 14) ? 0: cursor.getInt(offset + 14), // networkSubType
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // userIdClass
            cursor.isNull(offset + 17) ? 0l : cursor.getLong(offset + 17), // eventTime
            cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18), // appVersionCode
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // appVersionName
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),// appChannel
            cursor.isNull(offset + 21) ? null : getPriority(cursor.getInt(offset + 21)), // priority
            cursor.isNull(offset + 22) ? null : buildStringtoParam(cursor.getString(offset + 22))//param map
        );
        return entity;
    }
    
    /**
     * Only the LV1 ordinal maps to LV1. Every other stored number becomes LV0.
     */
    private Priority getPriority(int value){
        if(value==Priority.LV1.ordinal())
        	return Priority.LV1;
        else
        	return Priority.LV0;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // Uses the same column mapping and NULL defaults as the constructor form, but writes into
        // an existing entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));// id
        entity.setPkg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSessionId(cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3));
        entity.setRandomVal(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4));
        entity.setSessionTimeFirst(cursor.isNull(offset + 5) ? 0l : cursor.getLong(offset + 5));
        entity.setSessionTimePre(cursor.isNull(offset + 6) ? 0l : cursor.getLong(offset + 6));
        entity.setSessionTimeCur(cursor.isNull(offset + 7) ? 0l : cursor.getLong(offset + 7));
        entity.setVisits(cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8));
        entity.setCategory(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAction(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLabel(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setValue(cursor.isNull(offset + 12) ? 0D : cursor.getDouble(offset + 12));
        entity.setNetworkStatus(cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13));
        entity.setNetSubType(cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14));
        entity.setUserId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUserIdClass(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setEventTime(cursor.isNull(offset + 17) ? 0l : cursor.getLong(offset + 17));
        entity.setAppVersionCode(cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset +18));
        entity.setAppVersionName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAppChannel(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPriority(cursor.isNull(offset + 21) ? null : getPriority(cursor.getInt(offset + 21)));
        entity.setParamMap(cursor.isNull(offset + 22) ? null : buildStringtoParam(cursor.getString(offset + 22)));
    }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Event entity, long rowId) {
        // The key is the caller-assigned text ID. The SQLite row id is not used because the ID
        // column is TEXT and so is not a rowid alias.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Event entity) {
        // A null entity yields a null key instead of throwing.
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
    
	/*
	 *the format of string is: 
	 *{
	 *		"name":[],
	 *		"value":[],
	 *		"extra":[{"key":"key1","name":"value1"}]
	 *}
	 */
	private String buildParamtoString(ParamMap param){
		// The five predefined slots are packed, because putString skips nulls. For example, when
		// slot 2's name is null, the name array holds slots 1, 3, 4 and 5, and slot 3 reads back
		// in position 2. Any JSON error returns an empty string, not partial JSON.
		JSONObject main = new JSONObject();
		JSONArray  name = new JSONArray();
		JSONArray value = new JSONArray();
		JSONArray extra = new JSONArray();
		//put predefined key-value
		for(int i=1; i<=5; i++){
			putString(name, param.getName(i));
			putString(value, param.getValue(i));
		}
		try {
			main.put("name", name);
			main.put("value", value);
			main.put("extra", extra);
			//put extra params
			for(Map.Entry<String, String> entry: param.getExtraParams().entrySet())
				buildJSONArray(extra, entry);
		} catch (JSONException e) {
			Logger2.logError(TAG, e.getMessage(), e);
			return "";
		}
		return main.toString();
	}
	
	/**
	 * Each extra entry becomes one object with its value stored under "name". buildStringtoParam
	 * reads it back from the same key.
	 */
	private void buildJSONArray(JSONArray array, Map.Entry<String, String> entry) throws JSONException{
		JSONObject object = new JSONObject();
		object.put("key", entry.getKey());
		object.put("name", entry.getValue());
		array.put(object);	
	}
	
	/**
	 * Drops null values, so each array can hold fewer than five entries.
	 */
	private void putString(JSONArray array, String value){
		if(value==null)
			return;
		else
			array.put(value);
	}
	
	/**
	 * A JSONException at any step, including malformed or empty text or a missing array, is
	 * logged. The ParamMap filled up to that point is then returned.
	 */
	private ParamMap buildStringtoParam(String json){
		ParamMap param = new ParamMap();
		try {
	        JSONObject obj = new JSONObject(json);
			//put predefined key-value
			JSONArray names = obj.getJSONArray("name");
			JSONArray values = obj.getJSONArray("value");
			if(names!=null && values!=null){
				// Caps at five predefined slots; for example, seven stored names give slots 1 to
				// 5. A missing value reads as null.
				int length = 5<names.length() ? 5 :names.length();
				for(int i=1; i<=length; i++){
					param.put(i, names.getString(i-1), values.isNull(i-1) ? null : values.getString(i-1));
				}
			}
			//put extra
			JSONArray extras = obj.getJSONArray("extra");
			if(extras!=null){
				int length = extras.length();
				for(int i=0; i<length; i++){
					// An entry that is not a JSON object throws ClassCastException. The
					// JSONException handler does not catch it, so it propagates out of the read.
					JSONObject extra = (JSONObject)extras.get(i);
					param.putExtra(extra.getString("key"), extra.getString("name"));
				}
			}
		} catch (JSONException e) {
			Logger2.logError(TAG, e.getMessage(), e);
		}
		return param;
	}
    
    /**
     * Must be called before addSessionVisits, which reads the session table through this DAO.
     */
    public void setDaoSession(SessionDao session) {
    	mSessionDao = session;
    }
 
    /**
     * Makes later saveEvent calls block again until addSessionVisits runs or the wait times out.
     */
    public void resetSessionVisits() {
        sessionVisitsUpdated = false;
    }

    /**
     * add session records, update or create
     */
    public void addSessionVisits() {
        // Only the first session row is used. With no row, a new one starts at visit 1 with all
        // three view times equal to now. Otherwise the stored current view becomes the previous
        // one and visits rise by one: visits 3 at time T1 becomes visits 4, with previous view T1
        // and current view now.
        Session session = null;
		LazyList<Session> sessions = null;
		try{

			sessions = mSessionDao.queryBuilder().listLazy();
			long currentMillis = System.currentTimeMillis();
			if(sessions.size() <= 0){
				session = new Session();
				// The row id is read from the clock separately from currentMillis, so it can
				// differ from the view times by a few milliseconds.
				session.setId(System.currentTimeMillis());
                // Masking clears the sign bit so the session id is never negative; for example, -5
                // becomes 2147483643.
                session.setSessionId(new SecureRandom().nextInt() & 0x7fffffff);
                session.setFirstView(currentMillis);
				session.setPreviousView(currentMillis);
				session.setCurrentView(currentMillis);
				session.setVisits(1);
				mSessionDao.insertOrReplace(session);
			}else{
				session = sessions.get(0);
				session.setPreviousView(session.getCurrentView());
				session.setCurrentView(currentMillis);
				session.setVisits(session.getVisits()+1);
				mSessionDao.update(session);
			}
			mSession = session;
	        
		}catch(Exception e){
			Logger2.logError(TAG, e.getMessage(), e);
		}finally{
            // The flag is set even on failure so that waiting saves are released. An empty Session
            // is used only when no session was ever cached, so a later failed call keeps the
            // previous one.
            sessionVisitsUpdated = true;
            // Closing the lazy list releases its underlying cursor.
            if(sessions!=null && !sessions.isClosed())
                sessions.close();
            if(mSession==null)
                mSession = new Session();
		}
    }
    
    @Override
    public void insertOrReplaceInTx(Iterable<Event> entities) {
        // Each event is stamped without being stored, then the base class writes them all in one
        // transaction. The Iterable is walked twice, so it must yield the same events both times.
        for (Event event: entities) {
            saveEvent(event, false);
        }
        super.insertOrReplaceInTx(entities);
    }

    /**
     * Stamps the event and stores it with insertOrReplace.
     */
    public void saveEvent(final Event event) {
        saveEvent(event, true);
    }

    public void saveEvent(final Event event, boolean persist) {
    	// Polls once a second. On the sixth poll without an update it opens the gate and falls
    	// back to an empty Session, whose session id and view times are 0 and whose visits is 1.
    	// An interrupt resets the count, so the wait starts over.
    	while(!sessionVisitsUpdated) {
            try {
                Logger2.logDebug(TAG, "waiting for session visits update.");
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger2.logWarn(TAG, "InterruptedException when waiting for session visits update.");
                timeCounter = 0;
            }
            timeCounter++;

            if(timeCounter >= MAX_TIME_THRESHOLD) {
                timeCounter = 0;
                //if waiting for session visits time is too long, force to add a new session
                sessionVisitsUpdated = true;
                mSession = new Session();
                break;
            }
    	}
        
        // Any exception while stamping or storing is logged and swallowed. The caller gets no
        // signal of it, and the event may be only partly stamped.
        try {
        	//add common information to event
            event.setRandomVal(random.nextInt(Integer.MAX_VALUE));
            event.setSessionId(mSession.getSessionId());
            event.setSessionTimeCur(mSession.getCurrentView());
            event.setSessionTimeFirst(mSession.getFirstView());
            event.setSessionTimePre(mSession.getPreviousView());
            event.setVisits(mSession.getVisits());
            event.setNetSubType(NetworkState.getNetworkSubtype());
            event.setNetworkStatus(NetworkState.getNetworkType());
            event.setAppChannel(ConfigManager.getInstance().getChannel());
            event.setAppVersionCode(ConfigManager.getInstance().getAppVersionCode());
            event.setAppVersionName(ConfigManager.getInstance().getAppVersionName());
            // With persist false the caller stores the event, as insertOrReplaceInTx does.
            if(persist) {
                insertOrReplace(event);
            }
        } catch (Exception e) {
            Logger2.logError(TAG, e.getMessage(), e);
        }
    }
}
