/*
 * Turns a JSON array of feed objects into one insert or update operation per feed for the feeds
 * table. readFeed builds the row from each object. When a list of already stored ids is given, it
 * chooses an update for ids in that list and removes them from it, so the caller's list is changed
 * in place. After readJsonArray returns, that list holds only the stored ids the response did not
 * contain.
 */
package com.cyrinia.feedbinreader.api.util;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.util.JsonReader;
import android.util.Log;

import com.cyrinia.feedbinreader.provider.FeedsColumns;

import java.io.IOException;
import java.util.ArrayList;

public class FeedsJsonReader {


    private static final String TAG = "FeedsJsonReader";

    private static final String ID = "id";
    private static final String FEED_ID = "feed_id";
    private static final String TITLE = "title";
    private static final String FEED_URL = "feed_url";
    private static final String SITE_URL = "site_url";
    private static final String CREATE_AT = "created_at";


    public static ArrayList<ContentProviderOperation> readJsonArray(
            JsonReader reader, ArrayList<Long> knowIds) throws IOException {

        Log.d(TAG, "readJsonArray()");

        ArrayList<ContentProviderOperation> cpos =
                new ArrayList<ContentProviderOperation>();

        reader.beginArray();
        while (reader.hasNext()) {
            cpos.add(FeedsJsonReader.readFeed(reader, knowIds));
        }
        reader.endArray();

        return cpos;
    }


    private static ContentProviderOperation readFeed(JsonReader reader,
            ArrayList<Long> knowIds) throws IOException {

        ContentProviderOperation cpo = null;

        // The row key comes from the JSON feed_id field, not from id; -1 marks an object without
        // one.
        long id = -1;
        ContentValues cv = new ContentValues(5);

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals(FEED_ID)) {
                id = reader.nextLong();
                cv.put("_id", id);
            } else if (name.equals(CREATE_AT)) {
                cv.put("created_at", reader.nextString());
            } else if (name.equals(TITLE)) {
                cv.put("title", reader.nextString());
            } else if (name.equals(FEED_URL)) {
                cv.put("feed_url", reader.nextString());
            } else if (name.equals(SITE_URL)) {
                cv.put("site_url", reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // With a null list every feed becomes an insert. Example: with known ids [3, 7] and a feed
        // whose feed_id is 7, indexOf finds index 1 and remove(int) drops that slot, leaving [3];
        // an update with _id = 7 is then built. A feed_id of 9 is not found and becomes an insert.
        if (knowIds != null) {
            int idx = knowIds.indexOf(id);
            if (idx > -1) {
                // A second object with the same id no longer finds it here and is turned into an
                // insert.
                knowIds.remove(idx);
                final String selection = "_id = ?";
                final String[] selectionArgs = new String[]{String.valueOf(id)};
                cpo = ContentProviderOperation.newUpdate(FeedsColumns.CONTENT_URI)
                        .withValues(cv).withSelection(selection, selectionArgs)
                        .withYieldAllowed(true).build();
            } else {
                cpo = ContentProviderOperation.newInsert(FeedsColumns.CONTENT_URI)
                        .withValues(cv).withYieldAllowed(true).build();
            }
        } else {
            cpo = ContentProviderOperation.newInsert(FeedsColumns.CONTENT_URI)
                    .withValues(cv).withYieldAllowed(true).build();
        }

        return cpo;
    }
}
