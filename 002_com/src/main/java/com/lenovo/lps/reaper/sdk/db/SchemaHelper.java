/*
 * Opens the database at schema version 14. On first creation it builds every DAO table without IF
 * NOT EXISTS, since a new file has none. Subclasses supply onUpgrade.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class SchemaHelper extends SQLiteOpenHelper {

    public SchemaHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, 14);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DaoMaster.createAllTables(db, false);
        Log.i("greenDAO", "Creating tables for schema version 14");
    }
}
