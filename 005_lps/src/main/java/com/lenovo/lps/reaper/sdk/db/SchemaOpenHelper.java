/*
 * Opens the database at schema version 13 and, on a fresh database, creates all tables without IF
 * NOT EXISTS, since none exist yet; subclasses supply onUpgrade.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/** 
 * Convenience class to derive your own database helper from.
 */
public abstract class SchemaOpenHelper extends SQLiteOpenHelper {

    public SchemaOpenHelper(Context context, String name, CursorFactory factory) { 
        super(context, name, factory, 13); 
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SchemaDaoMaster.createAllTables(db, false);
        Log.i("greenDAO", "Creating tables for schema version 13");
    }
}
