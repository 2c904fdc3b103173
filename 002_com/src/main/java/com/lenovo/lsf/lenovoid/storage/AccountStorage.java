/*
 * Persists Lenovo account data in a local SQLite database named accounts.db. It holds account
 * names, per-account auth tokens and key/value extras, single-sign-on tokens keyed by account
 * name, a global key/value meta table, and a short list of recently used names. Each non-private
 * method builds its own AccountDbHelper, opens the database, does its work and closes everything
 * in finally, so no connection or state is kept between calls. Most writes run in a transaction
 * that commits only when setTransactionSuccessful is reached, so an early return or a caught
 * exception undoes them. The private query helpers take the caller's open database, so they run
 * inside its transaction.
 */
package com.lenovo.lsf.lenovoid.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.lsf.lenovoid.util.LenovoLog;

import java.util.ArrayList;
import java.util.List;

public final class AccountStorage {

  /**
   * Projection used by getUserData; the value is read at index 1 because "key" comes first.
   */
  private static final String[] columns = {"key", "value"};

  /**
   * Stores value under meta key "Userid#" + key, replacing the value if that key already exists.
   * Failures are printed and swallowed, so the caller gets no signal.
   */
  static void saveUserId(Context context, String key, String value) {
    LenovoLog.debugTagged("DBDataStorage", "catcheUserId: key == " + key);
    LenovoLog.debugTagged("DBDataStorage", "catcheUserId: value == " + value);
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getWritableDatabase();
      db.beginTransaction();

      // In LIKE, '_' matches any single character, so this pattern counts every "Userid#..." key.
      String countNum = "select count(*) from meta WHERE key like 'Userid_%'";
      long rowNum = DatabaseUtils.longForQuery(db, countNum, null);

      // Once ten or more such keys exist, rows holding the same value as the incoming one are
      // removed before the write. Entries with other values stay, so the count can keep growing
      // past ten when values differ.
      if (rowNum >= 10){
        db.delete("meta", "key like 'Userid_%'  AND value=?", new String[] {value});
      }

      // Used only as an existence check; queryMetaKey returns the key itself or null.
      String k = queryMetaKey(db, "Userid#" + key);
      LenovoLog.debugTagged("DBDataStorage", "k == " + k);
      if (k == null) {
        LenovoLog.debugTagged("DBDataStorage", "k case 1");
        ContentValues cv = new ContentValues();
        cv.put("key", "Userid#" + key);
        cv.put("value", value);
        db.insert("meta", null, cv);
      } else {
        LenovoLog.debugTagged("DBDataStorage", "k case 2");
        ContentValues cv2 = new ContentValues();
        cv2.put("value", value);
        db.update("meta", cv2, "key = ?", new String[] { "Userid#" + key });
      }

      // Without this call, endTransaction in finally rolls back the delete and the insert or
      // update.
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null) {
        db.endTransaction();
        db.close();
      }
      if (openHelper != null) openHelper.close();
    }
  }

  /**
   * Reads the value stored by saveUserId for the given token. There is no catch block, so a
   * database error reaches the caller after finally has closed everything.
   */
  static String getUserId(Context context, String token) {
    LenovoLog.debugTagged("DBDataStorage", "HHHH getUserId token = " + token);
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    Cursor c = null;
    String userID = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getReadableDatabase();
      c = db.query("meta", new String[] { "value" }, "key = ?",
          new String[] { "Userid#" + token }, null, null, null);
      // Only the first row is read; meta.key is the primary key, so at most one row can match.
      if ((c != null) && (c.moveToNext())) {
        userID = c.getString(0);
        return userID;
      }
    } finally {
      LenovoLog.debugTagged("DBDataStorage", "HHHH getUserId value = " + userID);
      if (c != null) c.close();
      if (db != null) db.close();
      if (openHelper != null) openHelper.close();
    }
    return null;
  }

  /**
   * Same steps as saveUserId, but with the "Location#" prefix and its own count of ten.
   */
  static void saveLocation(Context context, String key, String value) {
    LenovoLog.debugTagged("DBDataStorage", "catcheLocation: key == " + key);
    LenovoLog.debugTagged("DBDataStorage", "catcheLocation: value == " + value);
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getWritableDatabase();
      db.beginTransaction();

      String countNum = "select count(*) from meta WHERE key like 'Location_%'";
      long rowNum = DatabaseUtils.longForQuery(db, countNum, null);

      if (rowNum >= 10){
        db.delete("meta", "key like 'Location_%'  AND value=?", new String[] {value});
      }

      String k = queryMetaKey(db, "Location#" + key);
      LenovoLog.debugTagged("DBDataStorage", "k == " + k);
      if (k == null) {
        LenovoLog.debugTagged("DBDataStorage", "k case 1");
        ContentValues cv = new ContentValues();
        cv.put("key", "Location#" + key);
        cv.put("value", value);
        db.insert("meta", null, cv);
      } else {
        LenovoLog.debugTagged("DBDataStorage", "k case 2");
        ContentValues cv2 = new ContentValues();
        cv2.put("value", value);
        db.update("meta", cv2, "key = ?", new String[] { "Location#" + key });
      }

      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null) {
        db.endTransaction();
        db.close();
      }
      if (openHelper != null) openHelper.close();
    }
  }

  /**
   * Inserts a new account row of the fixed type and returns true only when it was committed. A
   * null name, an existing name, a failed insert or an exception all give false.
   */
  static boolean addAccount(Context context, String username) {
    LenovoLog.debugTagged("DBDataStorage", "addAccount : username ==" + username);

    if (username == null)
      return false;

    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getWritableDatabase();
      db.beginTransaction();

      String countNum = "select count(*) from accounts WHERE name=? AND type=?";
      String[] args = { username, "com.lenovo.lsf.account" };
      long rowNum = DatabaseUtils.longForQuery(db, countNum, args);
      // Returning here still runs finally, where endTransaction without success leaves the
      // database unchanged.
      if (rowNum > 0L) {
        LenovoLog.warn("DBDataStorage", "insertAccountIntoDatabase: " + username
            + ", skipping since the account already exists");
        return false;
      }

      ContentValues cv = new ContentValues();
      cv.put("name", username);
      cv.put("type", "com.lenovo.lsf.account");
      // insert returns -1 on failure, for example when UNIQUE(name,type) is hit.
      long accountId = db.insert("accounts", "name", cv);
      if (accountId < 0L) {
        LenovoLog.warn("DBDataStorage", "insertAccountIntoDatabase: " + username
            + ", skipping the DB insert failed");
        return false;
      }

      db.setTransactionSuccessful();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null) {
        db.endTransaction();
        db.close();
      }
      if (openHelper != null) openHelper.close();
    }
    return false;
  }

  /**
   * Deletes every account row with this name, whatever its type. The accountsDelete trigger then
   * removes those accounts' authtokens and extras rows. authtokens_sso rows are keyed by name
   * instead of id and are not touched.
   */
  static void removeAccount(Context context, String username) {
    LenovoLog.debugTagged("DBDataStorage", "removeAccount : username ==" + username);
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getWritableDatabase();
      db.beginTransaction();

      db.delete("accounts", "name=?", new String[] { username });

      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null) {
        db.endTransaction();
        db.close();
      }
      if (openHelper != null) openHelper.close();
    }
  }

  /**
   * Replaces the token of one type for an account by deleting the old row and inserting a new one
   * in the same transaction. A failed insert therefore leaves the previous token in place.
   */
  static boolean setAuthToken(Context context, String username, String authtokenType,
      String authToken, String authtokenTtl, String authtokenTime) {
    LenovoLog.debugTagged("DBDataStorage", "setAuthToken : username ==" + username);

    if (username == null) return false;

    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getWritableDatabase();
      db.beginTransaction();

      // -1 means no account of the fixed type has this name; returning here rolls back the still
      // empty transaction and gives false.
      long accountId = queryAccountId(db, username);
      if (accountId < 0L) {
        return false;
      }

      // Needed before the insert because authtokens has UNIQUE(accounts_id,type), and a second row
      // for the same pair would fail.
      db.delete("authtokens", "accounts_id=" + accountId + " AND type=?",
          new String[] { authtokenType });

      ContentValues cv = new ContentValues();
      cv.put("accounts_id", Long.valueOf(accountId));
      cv.put("type", authtokenType);
      cv.put("authtoken", authToken);
      cv.put("authtokenTtl", authtokenTtl);
      cv.put("authtokenTime", authtokenTime);
      long authTokenId = db.insert("authtokens", "authtoken", cv);
      if (authTokenId < 0L) {
        return false;
      }

      db.setTransactionSuccessful();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null) {
        db.endTransaction();
        db.close();
      }
      if (openHelper != null) openHelper.close();
    }
    return false;
  }

  /**
   * Reads the column the caller names, such as "authtoken" or "authtokenTtl", from the token row
   * of this type for the named account. The subquery resolves the account id, so an unknown name
   * yields no row and null.
   */
  static String getAuthTokenByColumName(Context context, String accountName, String tokenType,
      String colum) {
    LenovoLog.debugTagged("DBDataStorage", "getAuthTokenByColumName : username ==" + accountName);
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    Cursor c = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getReadableDatabase();
      c = db.query("authtokens", new String[] { colum },
          "type = ? and accounts_id=(select _id FROM accounts WHERE name=? AND type=?)",
          new String[] { tokenType, accountName, "com.lenovo.lsf.account" }, null, null, null);
      if ((c != null) && (c.moveToNext())) {
        String token = c.getString(0);
        return token;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (c != null) c.close();
      if (db != null) db.close();
      if (openHelper != null) openHelper.close();
    }
    return null;
  }

  /**
   * Same as getAuthTokenByColumName but on authtokens_sso, which is keyed directly by account
   * name, so no accounts row needs to exist.
   */
  static String getSsoAuthTokenByColumName(Context context, String accountName, String tokenType,
      String colum) {
    LenovoLog.debugTagged("DBDataStorage", "getSsoAuthTokenByColumName : username ==" + accountName);
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    Cursor c = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getReadableDatabase();
      c = db.query("authtokens_sso", new String[] { colum },
          "type = ? and accounts_name = ?", new String[] { tokenType, accountName }, null,
          null, null);
      if ((c != null) && (c.moveToNext())) {
        String token = c.getString(0);
        return token;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {

      if (c != null) c.close();
      if (db != null) db.close();
      if (openHelper != null) openHelper.close();
    }
    return null;
  }

  /**
   * Deletes SSO token rows whose authtoken equals token.
   */
  static void deleteAuthToken(Context context, String token) {
    LenovoLog.debugTagged("DBDataStorage", "deleteAuthToken()");
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getWritableDatabase();
      db.beginTransaction();

      // A null where clause makes delete remove every row, so a null token clears the whole
      // authtokens_sso table.
      String where = null;
      if (token != null) {
        where = "authtoken= ?";
      }
      db.delete("authtokens_sso", where, token == null ? null : new String[] { token });

      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null) {
        db.endTransaction();
        db.close();
      }
      if (openHelper != null) openHelper.close();
    }
  }

  /**
   * Returns account names in _id order, which is insertion order for this AUTOINCREMENT key. Null
   * means no accounts, and is also returned when the query fails before the array is created.
   */
  public static String[] getAccounts(Context context) {
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    Cursor c = null;
    String[] list = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getReadableDatabase();
      c = db.query("accounts", new String[] { "name" }, null, null, null, null, "_id");

      int count = c == null ? 0 : c.getCount();
      LenovoLog.debugTagged("DBDataStorage", "getAccounts : count == " + count);
      if (count == 0) {
        return null;
      }

      // If reading a row throws, the array is still returned, holding the names read so far and
      // null after them.
      list = new String[c.getCount()];
      c.moveToFirst();
      int i = 0;
      do {
        list[(i++)] = c.getString(c.getColumnIndex("name"));
      } while (c.moveToNext());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (c != null) c.close();
      if (db != null) db.close();
      if (openHelper != null) openHelper.close();
    }
    return list;
  }

  /**
   * Inserts or updates one extras entry for the named account. An unknown account or a failed
   * insert returns before the commit, so nothing is written.
   */
  static void setUserData(Context context, String key, String value, String accountName) {
    if (accountName == null) {
      LenovoLog.warn("DBDataStorage", "setUserData : accountName is null!");
      return;
    }
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getWritableDatabase();
      db.beginTransaction();

      long accountId = queryAccountId(db, accountName);
      if (accountId < 0L) {
        return;
      }

      // -1 means no extras row exists yet for this account and key, so a new one is inserted;
      // otherwise the found row is updated by its _id.
      long extrasId = queryExtrasId(db, accountId, key);
      if (extrasId < 0L) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("accounts_id", Long.valueOf(accountId));
        cv.put("value", value);
        long insertId = db.insert("extras", "key", cv);
        if (insertId < 0L) {
          return;
        }
      } else {
        ContentValues cv2 = new ContentValues();
        cv2.put("value", value);
        db.update("extras", cv2, "_id=" + extrasId, null);
      }

      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null) {
        db.endTransaction();
        db.close();
      }
      if (openHelper != null) openHelper.close();
    }
  }

  /**
   * Reads an extras value for the named account, resolving its id in a subquery. Returns null when
   * the account or key is absent or on error.
   */
  static String getUserData(Context context, String key, String accountName) {
    LenovoLog.warn("DBDataStorage", "getUserData : accountName=" + accountName + "==key==" + key);
    if (accountName == null) {
      LenovoLog.warn("DBDataStorage", "getUserData : accountName is null!");
      return null;
    }
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    Cursor c = null;
    String value = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getReadableDatabase();
      c = db.query("extras", columns,
          "key = ? and accounts_id=(select _id FROM accounts WHERE name=? AND type=?)",
          new String[] { key, accountName, "com.lenovo.lsf.account" }, null, null, null);
      LenovoLog.warn("DBDataStorage", "getUserData : cursor=" + c);
      if ((c != null) && (c.moveToNext())) {
        value = c.getString(1);
        LenovoLog.warn("DBDataStorage", "getUserData : value=" + value);
        return value;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (c != null) c.close();
      if (db != null) db.close();
      if (openHelper != null) openHelper.close();
    }
    return value;
  }

  /**
   * Inserts or updates a meta row under the exact key given, with no prefix and no count limit,
   * unlike saveUserId and saveLocation.
   */
  static void saveCommonData(Context context, String key, String value) {
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getWritableDatabase();
      db.beginTransaction();

      // The check picks insert or update, because meta.key is the primary key and inserting an
      // existing key would fail.
      String k = queryMetaKey(db, key);
      if (k == null) {
        LenovoLog.info("DBDataStorage", "insert value:" + value);
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        db.insert("meta", null, cv);
        LenovoLog.info("DBDataStorage", "value:" + value);
      } else {
        LenovoLog.info("DBDataStorage", "update value:" + value);
        ContentValues cv2 = new ContentValues();
        cv2.put("value", value);
        db.update("meta", cv2, "key = ?", new String[] { key });
      }

      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null) {
        db.endTransaction();
        db.close();
      }
      if (openHelper != null) openHelper.close();
    }
  }

  /**
   * Returns the meta value for an exact key, or null when it is missing or on error.
   */
  static String getCommonData(Context context, String key) {
    LenovoLog.debugTagged("DBDataStorage", "HHHH getCommenData key = " + key);
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    Cursor c = null;
    String value = null;
    try {
      openHelper = new AccountDbHelper(context);
      LenovoLog.debugTagged("DBDataStorage", "HHHH openHelper = " + openHelper);
      db = openHelper.getReadableDatabase();
      c = db.query("meta", new String[] { "value" }, "key = ?", new String[] { key }, null,
          null, null);
      if ((c != null) && (c.moveToNext())) {
        value = c.getString(0);
        return value;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      LenovoLog.debugTagged("DBDataStorage", "HHHH getCommenData value = " + value);
      if (c != null) c.close();
      if (db != null) db.close();
      if (openHelper != null) openHelper.close();
    }
    return null;
  }

  /**
   * key is used as a LIKE pattern, so callers may pass wildcards such as "Userid_%". Only the
   * first matching row is returned, and the query sets no order.
   */
  static String getCommonDataLike(Context context, String key) {
    LenovoLog.debugTagged("DBDataStorage", "HHHH getCommenData key = " + key);
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    Cursor c = null;
    String value = null;
    try {
      openHelper = new AccountDbHelper(context);
      LenovoLog.debugTagged("DBDataStorage", "HHHH openHelper = " + openHelper);
      db = openHelper.getReadableDatabase();
      c = db.query("meta", new String[] { "value" }, "key like ?", new String[] { key }, null,
          null, null);
      if ((c != null) && (c.moveToNext())) {
        value = c.getString(0);
        return value;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      LenovoLog.debugTagged("DBDataStorage", "HHHH getCommenData value = " + value);
      if (c != null) c.close();
      if (db != null) db.close();
      if (openHelper != null) openHelper.close();
    }
    return null;
  }

  /**
   * Records name as the newest history entry and trims the oldest entries. There is no
   * transaction, so deletes made before a failure stay.
   */
  static void addHistory(Context context, String name) {
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getWritableDatabase();
      // Oldest first, so the trimming below removes the earliest entries.
      Cursor cursor = db.query("history", null, null, null, null, null, "time asc");
      boolean addNew = true;

      if (cursor != null) {
        try {
          int count = cursor.getCount();
          while (cursor.moveToNext()) {
            // Column 1 is name, since the table is created as (time, name).
            String mName = cursor.getString(1);
            // When the name is already present, the walk stops and no further trimming happens on
            // this call.
            if (name.equals(mName)) {
              addNew = false;
              break;
            }
            // Rows are deleted only while more than ten remain. Example: 12 rows and a new name:
            // the first two rows are deleted (count 12 to 11 to 10), the other ten stay, and the
            // insert below leaves 11 rows.
            if (count > 10) {
              // Deleting by name removes every row with that name, not only the current one.
              db.delete("history", "name=?", new String[] { mName });
              count--;
            }
          }
        } catch (Exception e) {
        } finally {
          cursor.close();
        }
      }

      ContentValues cv = new ContentValues();
      cv.put("name", name);
      // time is the primary key and sets the order, so an update here moves an existing name to
      // the newest position.
      cv.put("time", Long.valueOf(System.currentTimeMillis()));
      if (addNew) {
        db.insert("history", null, cv);
      } else {
        db.update("history", cv, "name=?", new String[] { name });
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null) db.close();
      if (openHelper != null) openHelper.close();
    }
  }

  /**
   * Returns all history names, never null, and empty on error. The query sets no order, so the
   * list is not sorted by time.
   */
  static List<String> getHistory(Context context) {
    List list = new ArrayList();
    AccountDbHelper openHelper = null;
    SQLiteDatabase db = null;
    try {
      openHelper = new AccountDbHelper(context);
      db = openHelper.getReadableDatabase();
      Cursor cursor = db.query("history", null, null, null, null, null, null);
      if (cursor != null)
        try {
          while (cursor.moveToNext()) {
            list.add(cursor.getString(1));
          }
        } catch (Exception e) {
        } finally {
          cursor.close();
        }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (db != null) db.close();
      if (openHelper != null) openHelper.close();
    }
    return list;
  }

  /**
   * Returns the _id of the account with this name and the fixed type, or -1 when there is none.
   */
  private static long queryAccountId(SQLiteDatabase db, String accountName) {
    Cursor cursor = db.query("accounts", new String[] { "_id" }, "name=? AND type=?",
        new String[] { accountName, "com.lenovo.lsf.account" }, null, null, null);
    try {
      if (!cursor.moveToNext()) {
        long l = -1L;
        return l;
      }
      long l = cursor.getLong(0);
      return l;
    } finally {
      cursor.close();
    }
  }

  /**
   * Returns the _id of the extras row for this account and key, or -1 when none exists.
   */
  private static long queryExtrasId(SQLiteDatabase db, long accountId, String key) {
    Cursor cursor = db.query("extras", new String[] { "_id" }, "accounts_id=" + accountId
        + " AND key=?", new String[] { key }, null, null, null);
    try {
      if (!cursor.moveToNext()) {
        long l = -1L;
        return l;
      }
      long l = cursor.getLong(0);
      return l;
    } finally {
      cursor.close();
    }
  }

  /**
   * Returns the key itself when a meta row with it exists, else null. Callers use it only to
   * choose between insert and update.
   */
  private static String queryMetaKey(SQLiteDatabase db, String key) {
    Cursor cursor = db.query("meta", new String[] { "key" }, "key= ?", new String[] { key },
        null, null, null);
    try {
      if (!cursor.moveToNext()) {
        return null;
      }
      return cursor.getString(0);
    } finally {
      cursor.close();
    }
  }

  /**
   * Opens accounts.db at schema version 7. SQLiteOpenHelper calls onCreate for a new file and
   * onUpgrade when it finds an older version.
   */
  static final class AccountDbHelper extends SQLiteOpenHelper {
    public AccountDbHelper(Context context) {
      super(context, "accounts.db", null, 7);
    }

    public final void onCreate(SQLiteDatabase db) {
      // These UNIQUE constraints make insert return -1 for a duplicate account, and the same for
      // duplicate token types and extras keys.
      db.execSQL("CREATE TABLE accounts ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, type TEXT NOT NULL, password TEXT, UNIQUE(name,type))");
      db.execSQL("CREATE TABLE authtokens (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  accounts_id INTEGER NOT NULL, type TEXT NOT NULL,  authtoken TEXT,  authtokenTtl TEXT,  authtokenTime TEXT,  UNIQUE (accounts_id,type))");
      db.execSQL("CREATE TABLE authtokens_sso (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  accounts_name TEXT NOT NULL, type TEXT NOT NULL,  authtoken TEXT,  authtokenTtl TEXT,  authtokenTime TEXT,  UNIQUE (accounts_name,type))");
      db.execSQL("CREATE TABLE extras ( _id INTEGER PRIMARY KEY AUTOINCREMENT, accounts_id INTEGER, key TEXT NOT NULL, value TEXT, UNIQUE(accounts_id,key))");
      db.execSQL("CREATE TABLE meta ( key TEXT PRIMARY KEY NOT NULL, value TEXT)");
      // time is the primary key, so two history rows cannot share the same millisecond value.
      db.execSQL("CREATE TABLE history ( time INTEGER PRIMARY KEY, name TEXT)");

      // Deleting an account row also removes its authtokens and extras rows, which removeAccount
      // relies on.
      db.execSQL(" CREATE TRIGGER accountsDelete DELETE ON accounts BEGIN   DELETE FROM authtokens     WHERE accounts_id=OLD._id ;   DELETE FROM extras     WHERE accounts_id=OLD._id ; END");
    }

    /**
     * Databases at version 5 or below lose their history: the table is dropped and recreated
     * empty.
     */
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      LenovoLog.error("DBDataStorage", "upgrade from version " + oldVersion + " to version "
          + newVersion);
      if (oldVersion <= 5) {
        db.execSQL("DROP TABLE IF EXISTS history");
        db.execSQL("CREATE TABLE history ( time INTEGER PRIMARY KEY, name TEXT)");
      }

      // Only old versions 2 and 3 get extra steps; versions 1 and 4 to 6 need nothing beyond the
      // history step above.
      switch (oldVersion) {
        case 1:
          break;
        case 2:
          // Recreates the trigger so that it removes both authtokens and extras rows.
          db.execSQL("DROP TRIGGER accountsDelete");
          db.execSQL(" CREATE TRIGGER accountsDelete DELETE ON accounts BEGIN   DELETE FROM authtokens     WHERE accounts_id=OLD._id ;   DELETE FROM extras     WHERE accounts_id=OLD._id ; END");

          break;
        case 3:
          db.execSQL("UPDATE accounts SET type = 'com.google' WHERE type == 'com.google.GAIA'");
      }
    }

    /**
     * Nothing extra is set up when the database opens.
     */
    public final void onOpen(SQLiteDatabase db) {}
  }
}
