/*
 * Upgrades an existing database. Coming from version 13 it drops the analysis table. For every old
 * version it then recreates any missing table, leaving the other tables and their rows as they
 * are.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * use this Helper to upgrade DB when DB's version maybe changed
 */
public final class UpgradeHelper extends SchemaHelper {
    public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
        switch (oldVersion) {
            // Case 13 has no break and runs into default; other versions drop nothing.
            case 13:
                AnalysisDao.dropTable(db, true);
            default:
                break;
        }
        DaoMaster.createAllTables(db, true);
    }
}
