/*
 * Handles a schema version change by creating only the tables the database lacks, through
 * createAllTables with IF NOT EXISTS.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

/** 
 * On upgrade, creates any tables that do not exist yet.
 */
public final class SchemaUpgradeHelper extends SchemaOpenHelper {

    public SchemaUpgradeHelper(Context context, String name, CursorFactory factory) { 
        super(context, name, factory); 
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");                        
        // Tables already present keep their rows and columns unchanged; only tables missing from
        // the old version are created.
        SchemaDaoMaster.createAllTables(db, true);
    }    
}
