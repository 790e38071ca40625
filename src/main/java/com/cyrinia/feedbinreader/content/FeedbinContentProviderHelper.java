/*
 * Writes the user's entry actions into the local content provider. Read and starred flags, each
 * with its update timestamp, go to entry-state rows. The readability flag and the extracted
 * content go to entry rows. Each method builds a ContentValues set and a selection (a plain _id
 * match or a subquery) and issues a single ContentResolver.update. The read and star methods
 * return the number of rows changed; the readability methods discard it.
 */
package com.cyrinia.feedbinreader.content;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.cyrinia.feedbinreader.provider.EntriesColumns;
import com.cyrinia.feedbinreader.provider.EntryStatesColumns;

/**
 * Helper for content provider
 */
public class FeedbinContentProviderHelper {
    /**
     * Sets the read flag of one entry-state row to add and stamps read_updated_at with now. The
     * returned count is 0 when no state row has that _id, so callers can tell whether anything
     * changed.
     */
    public static int updateEntryReadState(ContentResolver resolver, long entryId, boolean add, String now) {
        ContentValues values = new ContentValues(2);
        values.put("read", add);
        values.put("read_updated_at", now);

        String selection = "_id == ?";
        String[] selectionArgs = new String[]{String.valueOf(entryId)};
        return resolver.update(EntryStatesColumns.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Marks unread entries read, either for one feed or, when feedId is 0 or negative, across
     * every feed. Example: feedId 7 selects state rows whose entry has feed_id 7 and read 0, while
     * feedId 0 falls through to the plain read == 0 filter.
     */
    public static int markAllEntriesAsRead(ContentResolver resolver, long feedId, String now) {
        ContentValues values = new ContentValues(2);
        values.put("read", true);
        values.put("read_updated_at", now);

        String selection;
        String[] selectionArgs;
        if (feedId > 0) {
            // The feed id lives on entries but the update targets entry_states, so the subquery
            // joins the two tables to turn a feed into entry-state ids. The outer _id is qualified
            // as entry_states._id.
            selection = "entry_states._id IN (SELECT e._id FROM entries e INNER JOIN entry_states es" +
                    " ON e._id == es._id WHERE e.feed_id == ? AND es.read == ?)";
            selectionArgs = new String[]{String.valueOf(feedId), "0"};
        } else {
            selection = "read == ?";
            selectionArgs = new String[]{"0"};
        }
        return resolver.update(EntryStatesColumns.CONTENT_URI, values, selection, selectionArgs);
    }
    /**
     * Overload keyed by tag name instead of feed id. It marks read every unread entry whose feed
     * carries a tagging with that name. A feed tagged twice with the same name yields duplicate
     * ids in the subquery, which IN tolerates.
     */
    public static int markAllEntriesAsRead(ContentResolver resolver, String name, String now) {
        ContentValues values = new ContentValues(2);
        values.put("read", true);
        values.put("read_updated_at", now);

        String selection;
        String[] args;
        selection = "_id IN (SELECT entries._id FROM feeds INNER JOIN taggings ON taggings.feed_id = feeds._id" +
                " INNER JOIN entries ON entries.feed_id = feeds._id" +
                " INNER JOIN entry_states ON entry_states._id = entries._id" +
                " WHERE taggings.name = ? AND entry_states.read == ?)";
        args = new String[]{name, "0"};
        return resolver.update(EntryStatesColumns.CONTENT_URI, values, selection, args);
    }



    /**
     * Star/UnStar an entry
     */
    public static int starEntry(ContentResolver resolver, long id, boolean add, String now) {
        // Stores add as the starred flag and now as starred_updated_at on the one state row with
        // this _id, returning the row count.
        ContentValues values = new ContentValues(2);
        values.put("starred", add);
        values.put("starred_updated_at", now);

        String selection = "_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(id)};
        return resolver.update(EntryStatesColumns.CONTENT_URI, values, selection, selectionArgs);
    }

    public static void disableReadability(ContentResolver resolver, long entryId) {
        setReadability(resolver, entryId, false);
    }
    public static void enableReadability(ContentResolver resolver, long entryId) {
        setReadability(resolver, entryId, true);
    }
    /**
     * Changes only the readability column of the entry row, stored as 1 or 0, and leaves any
     * readability_content already stored untouched.
     */
    private static void setReadability(ContentResolver resolver, long entryId, boolean enable) {
        ContentValues values = new ContentValues(1);
        values.put("readability", enable ? 1 : 0);
        String selection = "_id == ?";
        String[] selectionArgs = new String[]{String.valueOf(entryId)};
        resolver.update(EntriesColumns.CONTENT_URI, values, selection, selectionArgs);
    }
    /**
     * Saves the content and sets readability to 1 in a single update of the entry row. The count
     * is dropped, so an unknown entryId changes nothing and reports nothing.
     */
    public static void setReadabilityContent(ContentResolver resolver, long entryId, String content) {
        ContentValues values = new ContentValues(2);
        values.put("readability", 1);
        values.put("readability_content", content);
        String selection = "_id == ?";
        String[] selectionArgs = new String[]{String.valueOf(entryId)};
        resolver.update(EntriesColumns.CONTENT_URI, values, selection, selectionArgs);
    }
}
