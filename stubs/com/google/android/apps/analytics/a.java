package com.google.android.apps.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the analytics library's database helper, which is outside code: the database
 * with the install_referrer table that b writes the referrer into.
 */
final class a extends SQLiteOpenHelper {

  a(Context context) {
    super(context, "google_analytics.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE install_referrer (referrer TEXT PRIMARY KEY NOT NULL)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
