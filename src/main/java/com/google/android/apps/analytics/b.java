/*
 * Stores an install referrer string as a row in the install_referrer table, using the database
 * from the helper given at construction, and logs SQLite errors under the googleanalytics tag
 * instead of throwing them.
 */
package com.google.android.apps.analytics;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

final class b {
  private a a;
  private SQLiteStatement b = null;

  b(a dbHelper) {
    try {
      this.a = dbHelper;
      // Opening and closing the writable database once here surfaces open failures early; the
      // helper is kept even when this fails.
      dbHelper.getWritableDatabase().close();
    } catch (SQLiteException e) {
      Log.e("googleanalytics", e.toString());
    }
  }

  public final void a(String installReferrer) {
    try {
      SQLiteDatabase store = a.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("referrer", installReferrer);
      // Each call adds a new row, so repeated referrers are stored again.
      store.insert("install_referrer", null, values);
    } catch (SQLiteException e) {
      Log.e("googleanalytics", e.toString());
    }
  }
}
