/*
 * Turns JSON arrays into lists of ContentProviderOperation for a later batch apply. The
 * subscription and tagging builders hand parsing to their JsonReader helpers, which also receive
 * the list of known ids. Every id still in that list once the helper returns then gets an appended
 * delete on the matching table. Entry parsing passes a state type straight through to
 * EntryJsonReader.
 */
package com.cyrinia.feedbinreader.content;

import android.content.ContentProviderOperation;
import android.util.JsonReader;

import com.cyrinia.feedbinreader.api.util.EntryJsonReader;
import com.cyrinia.feedbinreader.api.util.FeedsJsonReader;
import com.cyrinia.feedbinreader.api.util.TaggingsJsonReader;
import com.cyrinia.feedbinreader.provider.FeedsColumns;
import com.cyrinia.feedbinreader.provider.TaggingsColumns;

import java.io.IOException;
import java.util.ArrayList;

public class ContentProviderOperationFactory {

    /**
     * Public state values a caller may pass as stateType; getEntriesOperations forwards them
     * unchanged to EntryJsonReader.
     */
    public static final int ENTRY_STATE_STATUS_UNREAD = 0x1111;
    public static final int ENTRY_STATE_STATUS_STARRED = 0x2222;

    /**
     * Default stateType used by the one-argument getEntriesOperations overload.
     */
    private static final int ENTRY_STATE_STATUS_NONE = 0;

    /**
     * The list returned by FeedsJsonReader is mutated and returned, so parsed operations come
     * first and deletes follow.
     */
    public static ArrayList<ContentProviderOperation> getSubscriptionsOperations(JsonReader reader,
                                                                                 ArrayList<Long> knowIds) throws IOException {
        ArrayList<ContentProviderOperation> result = FeedsJsonReader.readJsonArray(reader, knowIds);
        // A null or empty knowIds appends nothing. For example, ids [4, 9] left after reading add
        // two deletes, for _id 4 and _id 9.
        if (knowIds != null && !knowIds.isEmpty()) {
            for (int i = 0, size = knowIds.size(); i < size; i++ ) {
                ContentProviderOperation unsubscribedFeed = getSubscriptionDeleteOperation(knowIds.get(i));
                result.add(unsubscribedFeed);
            }
        }
        return result;
    }

    /**
     * The id is bound as a string argument to the "_id = ?" selection; yield is allowed, so a long
     * batch may yield at this operation.
     */
    private static ContentProviderOperation getSubscriptionDeleteOperation(long feedId) {
        String selectionClause = "_id = ?";
        String [] selectionArgs = new String[]{String.valueOf(feedId)};
        ContentProviderOperation cpo = ContentProviderOperation
                .newDelete(FeedsColumns.CONTENT_URI)
                .withSelection(selectionClause , selectionArgs)
                .withYieldAllowed(true)
                .build();


        return cpo;
    }

    /**
     * Same flow as getSubscriptionsOperations, but using TaggingsJsonReader and the taggings
     * table.
     */
    public static ArrayList<ContentProviderOperation> getTaggingsOperations(JsonReader reader,
                                                                            ArrayList<Long> knowIds) throws IOException {
        ArrayList<ContentProviderOperation> result = TaggingsJsonReader.readJsonArray(reader, knowIds);
        if (knowIds != null && !knowIds.isEmpty()) {
            for (int i = 0, size = knowIds.size(); i < size; i++ ) {
                ContentProviderOperation removedTagging = getTaggingDeleteOperation(knowIds.get(i));
                result.add(removedTagging);
            }
        }
        return result;
    }

    private static ContentProviderOperation getTaggingDeleteOperation(long taggingId) {
        String selectionClause = "_id = ?";
        String [] selectionArgs = new String[]{String.valueOf(taggingId)};
        ContentProviderOperation cpo = ContentProviderOperation
                .newDelete(TaggingsColumns.CONTENT_URI)
                .withSelection(selectionClause , selectionArgs)
                .withYieldAllowed(true)
                .build();


        return cpo;
    }

    /**
     * Uses ENTRY_STATE_STATUS_NONE, which is 0, as the state type.
     */
    public static ArrayList<ContentProviderOperation> getEntriesOperations(JsonReader reader)
            throws IOException {
        return getEntriesOperations(reader, ENTRY_STATE_STATUS_NONE);
    }

    public static ArrayList<ContentProviderOperation> getEntriesOperations(JsonReader reader, int stateType)
            throws IOException {
        return EntryJsonReader.readJsonArray(reader, stateType);
    }



}
