/*
 * greenDAO mapping between the Session entity and the SESSION table. Properties lists the six
 * columns in order, createTable builds them, bindValues writes an entity into a statement, and
 * readKey and the readEntity variants read it back from a cursor at a column offset. The index of
 * each Property, the column order in createTable, the bind positions (index plus one) and the
 * cursor offsets must all agree, so a change to one needs the same change in all.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for entity Session: the one row of visit times that EventDao stamps on every event.
 */
public class SessionDao extends AbstractDao<Session, Long> {

    public static final String TABLENAME = "SESSION";

    /**
     * Properties of entity Session.
     */
    public static class Properties {
        /**
         * Id is the primary key (the true flag), stored in column ID.
         */
        public final static Property Id = new Property(0, long.class, "Id", true, "ID");
        public final static Property SessionId = new Property(1, int.class, "sessionId", false, "SESSION_ID");
        public final static Property FirstView = new Property(2, long.class, "firstView", false, "FIRST_VIEW");
        public final static Property PreviousView = new Property(3, long.class, "previousView", false, "PREVIOUS_VIEW");
        public final static Property CurrentView = new Property(4, long.class, "currentView", false, "CURRENT_VIEW");
        public final static Property Visits = new Property(5, int.class, "visits", false, "VISITS");
    }

    public SessionDao(DaoConfig config) {
        super(config);
    }

    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, so repeated
        // calls succeed.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'SESSION' (" + //
                "'ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: Id
                "'SESSION_ID' INTEGER NOT NULL ," + // 1: sessionId
                "'FIRST_VIEW' INTEGER NOT NULL ," + // 2: firstView
                "'PREVIOUS_VIEW' INTEGER NOT NULL ," + // 3: previousView
                "'CURRENT_VIEW' INTEGER NOT NULL ," + // 4: currentView
                "'VISITS' INTEGER NOT NULL );"); // 5: visits
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Session entity) {
        // Clears any bindings left from an earlier use of the statement.
        stmt.clearBindings();
        // SQLite bind indexes start at 1, so Property N is bound at position N+1; the id is bound
        // as well, so an insert carries the entity's own key.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getSessionId());
        stmt.bindLong(3, entity.getFirstView());
        stmt.bindLong(4, entity.getPreviousView());
        stmt.bindLong(5, entity.getCurrentView());
        stmt.bindLong(6, entity.getVisits());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice that starts at offset.
        return cursor.getLong(offset + 0);
    }

    @Override
    public Session readEntity(Cursor cursor, int offset) {
        return new Session(cursor.getLong(offset + 0), cursor.getInt(offset + 1), cursor.getLong(offset + 2),
                cursor.getLong(offset + 3), cursor.getLong(offset + 4), cursor.getInt(offset + 5));
    }

    @Override
    public void readEntity(Cursor cursor, Session entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setSessionId(cursor.getInt(offset + 1));
        entity.setFirstView(cursor.getLong(offset + 2));
        entity.setPreviousView(cursor.getLong(offset + 3));
        entity.setCurrentView(cursor.getLong(offset + 4));
        entity.setVisits(cursor.getInt(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Session entity, long rowId) {
        // Stores SQLite's row id in the entity; for an INTEGER PRIMARY KEY column, the row id is
        // that key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Session entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
