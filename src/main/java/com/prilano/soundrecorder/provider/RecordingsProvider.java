/*
 * Serves recording entries from a single SQLite table through a content provider. The UriMatcher
 * maps "recordings" to code 1, the whole table, and "recordings/#" to code 2, one row by id. Each
 * operation dispatches on that code, and any other URI throws IllegalArgumentException. The helper
 * is created in onCreate and opens the database on each call. Every method except onCreate is
 * synchronized on the provider, so calls run one at a time, and writes notify the content resolver
 * so observers can refresh.
 */
package com.prilano.soundrecorder.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import data.RecordingsContract;

public class RecordingsProvider extends ContentProvider {

   /**
    * Creates the table the first time the database is opened. An upgrade drops the table and
    * recreates it, so all existing rows are lost.
    */
   private static class DatabaseHelper extends SQLiteOpenHelper {
      DatabaseHelper(Context context) {
         super(context, DATABASE_NAME, null, DATABASE_VERSION);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
         // Besides the autoincrement id, there are seven columns and all are NOT NULL, which
         // matches the seven keys insert checks for.
         db.execSQL("create table " + TABLE_NAME + " (_id integer primary key autoincrement, time integer not null, file_name text not null, "
               + "duration integer not null, dimensions integer not null, type integer not null, "
               + "standard integer not null, waves integer not null" + ");");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // The table name here is the literal value of TABLE_NAME; the two must stay the same.
         db.execSQL("DROP TABLE IF EXISTS stored_recordings");
         onCreate(db);
      }
   }

   private static final String TABLE_NAME = "stored_recordings";

   private DatabaseHelper databaseHelper;

   /**
    * Column names requested by query go through this map; each of the eight columns maps to
    * itself.
    */
   private static HashMap<String, String> projectionMap;
   private static final UriMatcher uriMatcher;

   private static final int DATABASE_VERSION = 1;

   private static final String DATABASE_NAME = "my_recordings.db";

   static {
      projectionMap = new HashMap<String, String>();
      projectionMap.put("_id", "_id");
      projectionMap.put("time", "time");
      projectionMap.put("file_name", "file_name");
      projectionMap.put("duration", "duration");
      projectionMap.put("dimensions", "dimensions");
      projectionMap.put("type", "type");
      projectionMap.put("standard", "standard");
      projectionMap.put("waves", "waves");
      // NO_MATCH makes an unregistered URI return -1, which reaches the default branches that
      // throw.
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      uriMatcher.addURI("com.prilano.voicerecorder.recordings.provide", "recordings", 1);
      // "#" matches only a numeric segment, so code 2 always carries a numeric id.
      uriMatcher.addURI("com.prilano.voicerecorder.recordings.provide", "recordings/#", 2);
   }

   @Override
   public synchronized int delete(Uri uri, String where, String[] whereArgs) {
      SQLiteDatabase db = databaseHelper.getWritableDatabase();
      int count;
      switch (uriMatcher.match(uri)) {
         case 1:
            count = db.delete(TABLE_NAME, where, whereArgs);
            break;
         case 2:
            // Segment 1 is the id that follows "recordings"; for example, recordings/42 gives
            // "42".
            String recordingId = uri.getPathSegments().get(1);
            // The caller's filter is combined with the id inside parentheses. For example,
            // recordings/42 with where "duration>0" becomes "_id=42 AND (duration>0)".
            count = db.delete(TABLE_NAME, "_id=" + recordingId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
            break;
         default:
            throw new IllegalArgumentException("Unknown URI " + uri);
      }
      // Observers of the URI that was passed in are notified, even when no row was deleted.
      getContext().getContentResolver().notifyChange(uri, null);
      return count;
   }

   @Override
   public synchronized String getType(Uri uri) {
      // Code 1 reports a directory type and code 2 a single-item type.
      switch (uriMatcher.match(uri)) {
         case 1:
            return "vnd.android.cursor.dir/vnd.gamma.rec.recordings";
         case 2:
            return "vnd.android.cursor.item/vnd.gamma.rec.recording";
         default:
            throw new IllegalArgumentException("Unknown URI " + uri);
      }
   }

   @Override
   public synchronized Uri insert(Uri uri, ContentValues initialValues) {
      ContentValues values;
      long rowId;
      // Rows can be inserted only through the whole-table URI; an id URI is rejected.
      if (uriMatcher.match(uri) != 1) {
         throw new IllegalArgumentException("Unknown URI " + uri);
      }
      if (initialValues != null) {
         // The caller's values are copied into a new object before any checks.
         values = new ContentValues(initialValues);
      } else {
         values = new ContentValues();
      }
      // All seven data columns must be present. The first missing key throws SQLException before
      // the database is opened, and every such case uses the same message.
      if (values.containsKey("time")) {
         if (values.containsKey("file_name")) {
            if (values.containsKey("duration")) {
               if (values.containsKey("dimensions")) {
                  if (values.containsKey("type")) {
                     if (values.containsKey("standard")) {
                        if (values.containsKey("waves")) {
                           // "file_name" is passed as the null-column hack. insert returns -1 on
                           // failure, and that leads to the throw below.
                           rowId = databaseHelper.getWritableDatabase().insert(TABLE_NAME, "file_name", values);
                           if (rowId > 0) {
                              // The returned URI is built from the contract's CONTENT_URI and the
                              // new row id, not from the URI that was passed in.
                              Uri recordingUri = ContentUris.withAppendedId(RecordingsContract.CONTENT_URI, rowId);
                              getContext().getContentResolver().notifyChange(recordingUri, null);
                              return recordingUri;
                           }
                           throw new SQLException("Failed to insert row into " + uri);
                        }
                        throw new SQLException("Failed to insert row because a2bdj Name is needed " + uri);
                     }
                     throw new SQLException("Failed to insert row because a2bdj Name is needed " + uri);
                  }
                  throw new SQLException("Failed to insert row because a2bdj Name is needed " + uri);
               }
               throw new SQLException("Failed to insert row because a2bdj Name is needed " + uri);
            }
            throw new SQLException("Failed to insert row because a2bdj Name is needed " + uri);
         }
         throw new SQLException("Failed to insert row because a2bdj Name is needed " + uri);
      }
      throw new SQLException("Failed to insert row because a2bdj Name is needed " + uri);
   }

   @Override
   public boolean onCreate() {
      // Creating the helper does not open the database; it opens on the first getWritableDatabase
      // or getReadableDatabase call.
      databaseHelper = new DatabaseHelper(getContext());
      return true;
   }

   @Override
   public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      switch (uriMatcher.match(uri)) {
         case 1:
            qb.setTables(TABLE_NAME);
            qb.setProjectionMap(projectionMap);
            break;
         case 2:
            qb.setTables(TABLE_NAME);
            qb.setProjectionMap(projectionMap);
            // For code 2, this restricts the query to the row id, in addition to any caller
            // selection.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;
         default:
            throw new IllegalArgumentException("Unknown URI " + uri);
      }
      // A null or empty sort order means newest first, for example a time of 2000 comes before
      // 1000.
      String orderBy = TextUtils.isEmpty(sortOrder) ? "time DESC" : sortOrder;
      Cursor c = qb.query(databaseHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
      // The cursor watches the queried URI, so a notifyChange from delete or update on that URI
      // can trigger a reload.
      c.setNotificationUri(getContext().getContentResolver(), uri);
      return c;
   }

   @Override
   public synchronized int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
      SQLiteDatabase db = databaseHelper.getWritableDatabase();
      int count;
      switch (uriMatcher.match(uri)) {
         case 1:
            count = db.update(TABLE_NAME, values, where, whereArgs);
            break;
         case 2:
            // The id filter and the caller's filter are combined exactly as in delete.
            count = db.update(TABLE_NAME, values, "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
            break;
         default:
            throw new IllegalArgumentException("Unknown URI " + uri);
      }
      getContext().getContentResolver().notifyChange(uri, null);
      return count;
   }
}
