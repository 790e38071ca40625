/*
 * Debug helpers that rewrite the entries table through a ContentResolver: one clears the
 * readability flag and content of every entry, the other re-cleans each entry's stored HTML
 * content with HtmlCleaner and writes it back row by row.
 */
package com.cyrinia.feedbinreader.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cyrinia.feedbinreader.provider.EntriesColumns;
import com.cyrinia.feedbinreader.tools.HtmlCleaner;

public class FeedbinContentProviderDebug {

  private static final String TAG = FeedbinContentProviderDebug.class.getSimpleName();

  /**
   * Switches readability off for every entry and forgets the fetched content.
   */
  public static void deleteAllReadabilityContent(ContentResolver resolver) {
    ContentValues values = new ContentValues(2);
    values.put("readability", 0);
    values.putNull("readability_content");
    // The null selection and arguments make this update touch every entries row; count is the
    // number of rows changed.
    int count = resolver.update(EntriesColumns.CONTENT_URI, values, null, null);
    Log.d(TAG, "deleteAllReadabilityContent() " + count + " entries");
  }

  /**
   * Runs every stored entry's content through HtmlCleaner again, as the sync does for new ones.
   */
  public static void cleanAllEntries(ContentResolver resolver) {
    Cursor cursor = resolver.query(EntriesColumns.CONTENT_URI, new String[]{"_id", "content"}, null, null, null);
    try {
      while (cursor.moveToNext()) {
        ContentValues values = new ContentValues(1);
        values.put("content", HtmlCleaner.cleanHtml(cursor.getString(1), false));
        // Each row is written with its own update call, so a table of 500 entries means 500
        // separate updates, each notifying observers on its own.
        resolver.update(EntriesColumns.CONTENT_URI, values, "_id = ?", new String[]{cursor.getString(0)});
      }
      Log.d(TAG, "cleanAllEntries() " + cursor.getCount() + " entries");
    } finally {
      cursor.close();
    }
  }

}
