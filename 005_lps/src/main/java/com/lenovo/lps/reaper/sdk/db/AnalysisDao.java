/*
 * Maps Analysis objects to the Analysis SQLite table through greenDAO's AbstractDao, keyed by the
 * string Id. The static createTable and dropTable manage the schema, bindValues copies entity
 * fields into statements, and readKey and the two readEntity methods copy cursor columns back.
 * Column order is shared by Properties, the CREATE TABLE statement, the bind positions and the
 * cursor offsets. Adding or moving a column therefore means changing all four places together.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for entity Analysis.
 */
public class AnalysisDao extends AbstractDao<Analysis, String> {

    public static final String TABLENAME = "Analysis";

    /**
     * Properties of entity Analysis.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * The first argument is the column's position, which matches cursor offset+N and bind
         * index N+1; the fourth argument marks Id as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "Id", true, "ID");
        public final static Property StartTime = new Property(1, Long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(2, Long.class, "endTime", false, "END_TIME");
        public final static Property Count = new Property(3, Integer.class, "count", false, "COUNT");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property NetworkType = new Property(5, Integer.class, "networkType", false, "NETWORK_TYPE");
        public final static Property Bytes = new Property(6, Long.class, "bytes", false, "BYTES");
        public final static Property Rssi = new Property(7, String.class, "rssi", false, "RSSI");
    }

    public AnalysisDao(DaoConfig config) {
	super(config);
    }

    public AnalysisDao(DaoConfig config, DaoSession daoSession) {
	super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
	// With ifNotExists true, SQLite skips creation instead of failing when the table already
	// exists.
	String constraint = ifNotExists ? "IF NOT EXISTS " : "";
	db.execSQL("CREATE TABLE " + constraint + "'Analysis' (" + //
		"'ID' TEXT PRIMARY KEY," + // 0: Id
		"'START_TIME' INTEGER," + // 1: startTime
		"'END_TIME' INTEGER," + // 2: endTime
		"'COUNT' INTEGER," + // 3: count
		"'STATUS' INTEGER," + // 4: status
		"'NETWORK_TYPE' INTEGER," + // 5: networkType
		"'BYTES' INTEGER," + // 6: bytes
		"'RSSI' TEXT);"); // 7: rssi
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
	// Without ifExists, SQLite raises an error if the table is absent.
	String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Analysis'";
	db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Analysis entity) {
	// Clearing first matters because null fields are skipped below, so their parameters end up
	// NULL instead of keeping a value from an earlier binding of this statement.
	stmt.clearBindings();

	String Id = entity.getId();
	if (Id != null) {
	    // SQLite bind indices start at 1, so column N of Properties binds at N+1; for example,
	    // rssi is column 7 and binds at index 8.
	    stmt.bindString(1, Id);
	}

	Long startTime = entity.getStartTime();
	if (startTime != null) {
	    stmt.bindLong(2, startTime);
	}

	Long endTime = entity.getEndTime();
	if (endTime != null) {
	    stmt.bindLong(3, endTime);
	}

	Integer count = entity.getCount();
	if (count != null) {
	    stmt.bindLong(4, count);
	}

	Integer status = entity.getStatus();
	if (status != null) {
	    stmt.bindLong(5, status);
	}

	Integer networkType = entity.getNetworkType();
	if (networkType != null) {
	    stmt.bindLong(6, networkType);
	}

	Long bytes = entity.getBytes();
	if (bytes != null) {
	    stmt.bindLong(7, bytes);
	}

	String rssi = entity.getRssi();
	if (rssi != null) {
	    stmt.bindString(8, rssi);
	}
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
	// Column positions are relative to offset, the index of this entity's first column in the
	// cursor; a NULL ID yields a null key.
	return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Analysis readEntity(Cursor cursor, int offset) {
	// Each column is tested with isNull first, because getLong and getInt cannot return null; a
	// NULL column then reaches the Analysis field as null.
	Analysis entity = new Analysis( //
		cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // Id
		cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // startTime
		cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // endTime
		cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // count
		cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
		cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // networkType
		cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // bytes
		cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // rssi
		);
	return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Analysis entity, int offset) {
	// Refills an existing entity in place, using the same column mapping as the constructor-based
	// readEntity above.
	entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
	entity.setStartTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
	entity.setEndTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
	entity.setCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
	entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
	entity.setNetworkType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
	entity.setBytes(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
	entity.setRssi(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Analysis entity, long rowId) {
	// The key is the caller-supplied Id string, not the SQLite rowId, so rowId is ignored.
	return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Analysis entity) {
	// A null entity gives a null key rather than an exception.
	if (entity != null) {
	    return entity.getId();
	} else {
	    return null;
	}
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
	// Reports to AbstractDao that Analysis rows may be updated in place.
	return true;
    }

}
