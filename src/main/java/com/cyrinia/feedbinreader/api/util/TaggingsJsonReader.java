/*
 * Turns a JSON array of tagging objects, each linking a feed id to a name, into one insert or
 * update operation per tagging for the taggings table. Ids found in the caller's known-id list
 * produce updates and are removed from that list. Every other tagging produces an insert, so
 * afterwards the list holds only the known ids that the response lacked.
 */
package com.cyrinia.feedbinreader.api.util;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.util.JsonReader;
import android.util.Log;

import com.cyrinia.feedbinreader.provider.TaggingsColumns;

import java.io.IOException;
import java.util.ArrayList;

public class TaggingsJsonReader {


    private static final String TAG = "TaggingsJsonReader";

    private static final String ID = "id";
    private static final String FEED_ID = "feed_id";
    private static final String NAME = "name";


    public static ArrayList<ContentProviderOperation> readJsonArray(
            JsonReader reader, ArrayList<Long> knowIds) throws IOException {

        Log.d(TAG, "readJsonArray()");

        ArrayList<ContentProviderOperation> cpos =
                new ArrayList<ContentProviderOperation>();

        reader.beginArray();
        while (reader.hasNext()) {
            cpos.add(TaggingsJsonReader.readTagging(reader, knowIds));
        }
        reader.endArray();

        return cpos;
    }


    private static ContentProviderOperation readTagging(JsonReader reader,
            ArrayList<Long> knowIds) throws IOException {

        ContentProviderOperation cpo = null;

        // Filled from the JSON id field; stays -1 if the object lacks it, and then matches only a
        // known id of -1.
        long id = -1;
        ContentValues cv = new ContentValues(3);

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals(ID)) {
                id = reader.nextLong();
                cv.put("_id", id);
            } else if (name.equals(FEED_ID)) {
                cv.put("feed_id", reader.nextLong());
            } else if (name.equals(NAME)) {
                cv.put("name", reader.nextString());
            } else {
                Log.d(TAG, "readTagging() skipped name = " + name);
                reader.skipValue();
            }
        }
        reader.endObject();

        // A null list makes every tagging an insert. Because idx is an int, remove drops the
        // element at that position rather than a Long equal to it; for known ids [12, 40] and id
        // 12, the list becomes [40].
        if (knowIds != null) {
            int idx = knowIds.indexOf(id);
            if (idx > -1) {
                knowIds.remove(idx);
                final String selection = "_id = ?";
                final String[] selectionArgs = new String[]{String.valueOf(id)};
                cpo = ContentProviderOperation.newUpdate(TaggingsColumns.CONTENT_URI)
                        .withValues(cv).withSelection(selection, selectionArgs)
                        .withYieldAllowed(true).build();
            } else {
                cpo = ContentProviderOperation.newInsert(TaggingsColumns.CONTENT_URI)
                        .withValues(cv).withYieldAllowed(true).build();
            }
        } else {
            cpo = ContentProviderOperation.newInsert(TaggingsColumns.CONTENT_URI)
                    .withValues(cv).withYieldAllowed(true).build();
        }

        return cpo;
    }
}
