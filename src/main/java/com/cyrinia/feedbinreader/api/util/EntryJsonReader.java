/*
 * Turns a JSON array of entry objects into content-provider insert operations, two per entry.
 * readJsonArray walks the array and hands each object to readEntry. readEntry collects the
 * recognised fields into ContentValues and appends an insert for the entries table. It then uses
 * getDefaultEntryStateOperation to append an insert for the entry-states table, keyed by the same
 * id. The type argument passes unchanged from readJsonArray down to the state row, where it sets
 * the read and starred flags. Nothing is written while reading; the returned list is meant to be
 * applied as a batch.
 */
package com.cyrinia.feedbinreader.api.util;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.text.Html;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.cyrinia.feedbinreader.content.ContentProviderOperationFactory;
import com.cyrinia.feedbinreader.provider.EntriesColumns;
import com.cyrinia.feedbinreader.provider.EntryStatesColumns;
import com.cyrinia.feedbinreader.tools.HtmlCleaner;

import java.io.IOException;
import java.util.ArrayList;

public class EntryJsonReader {


    private static final String TAG = "EntryJsonReader";

    private static final String ID = "id";
    private static final String FEED_ID = "feed_id";
    private static final String TITLE = "title";
    private static final String URL = "url";
    private static final String AUTHOR = "author";
    private static final String CONTENT = "content";
    private static final String SUMMARY = "summary";
    private static final String PUBLISHED = "published";
    private static final String CREATE_AT = "created_at";
    private static final String ENTRY_STATE = "entry_state";


    /**
     * The reader must sit just before a JSON array, and the array is consumed through its closing
     * bracket. For an array of three entries the list holds six operations, ordered entry, state,
     * entry, state and so on; an empty array gives an empty list. A malformed element throws, and
     * the partly built list is never returned.
     */
    public static ArrayList<ContentProviderOperation> readJsonArray(
            JsonReader reader, int type) throws IOException {

        Log.d(TAG, "readJsonArray()");

        ArrayList<ContentProviderOperation> cpos
                = new ArrayList<ContentProviderOperation>();

        reader.beginArray();
        while (reader.hasNext()) {
            EntryJsonReader.readEntry(reader, type, cpos);
        }
        reader.endArray();

        return cpos;
    }


    private static void readEntry(JsonReader reader, int type,
            ArrayList<ContentProviderOperation> cpos) throws IOException {

        // Stays -1 if the object has no id field; the state row is then built with _id -1 while
        // the entry row carries no _id.
        long id = -1;
        // Capacity 9 matches the nine columns this method can put.
        ContentValues cv = new ContentValues(9);
        ContentProviderOperation cpo = null;

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals(ID)) {
                id = reader.nextLong();
                cv.put("_id", id);
            } else if (name.equals(FEED_ID)) {
                cv.put("feed_id", reader.nextLong());
            } else if (name.equals(TITLE)) {
                // A JSON null or non-string title is skipped and stored as an empty string, as
                // url, author, content and summary are below.
                String title = "";
                if (reader.peek().equals(JsonToken.STRING)) {
                    title = reader.nextString();
                } else {
                    reader.skipValue();
                }
                // Html.fromHtml runs only when an ampersand is present, so it decodes entities
                // like &amp;. A title without one is stored exactly as received.
                if (title.contains("&")) {
                    title = Html.fromHtml(title).toString();
                }
                cv.put("title", title);
            } else if (name.equals(URL)) {
                if (reader.peek().equals(JsonToken.STRING)) {
                    cv.put("url", reader.nextString());
                } else {
                    reader.skipValue();
                    cv.put("url", "");
                }
            } else if (name.equals(AUTHOR)) {
                if (reader.peek().equals(JsonToken.STRING)) {
                    cv.put("author", reader.nextString());
                } else {
                    reader.skipValue();
                    cv.put("author", "");
                }
            } else if (name.equals(CONTENT)) {
                if (reader.peek().equals(JsonToken.STRING)) {
                    cv.put("content", HtmlCleaner.cleanHtml(reader.nextString(), false));
                } else {
                    reader.skipValue();
                    cv.put("content", "");
                }
            } else if (name.equals(SUMMARY)) {
                if (reader.peek().equals(JsonToken.STRING)) {
                    cv.put("summary", reader.nextString());
                } else {
                    reader.skipValue();
                    cv.put("summary", "");
                }
            } else if (name.equals(PUBLISHED)) {
                // published and created_at are read with nextString directly, so each must be a
                // JSON string or number; any other token throws.
                cv.put("published", reader.nextString());
            } else if (name.equals(CREATE_AT)) {
                cv.put("created_at", reader.nextString());
            } else {
                // Unlisted fields may hold any JSON value, so it is skipped rather than read.
                Log.d(TAG, "readEntry() skipped name = " + name);
                reader.skipValue();
            }
        }
        reader.endObject();

        // withYieldAllowed lets a batch apply yield its transaction at this operation, so a large
        // batch need not hold one transaction throughout.
        cpo = ContentProviderOperation.newInsert(EntriesColumns.CONTENT_URI)
                .withValues(cv).withYieldAllowed(true).build();
        // The entry insert is added before its state insert, so each pair stays adjacent and in
        // that order.
        cpos.add(cpo);

        cpo = getDefaultEntryStateOperation(id, type);

        cpos.add(cpo);


    }


    /**
     * The state row shares the entry's _id. For example, type ENTRY_STATE_STATUS_UNREAD gives
     * read=false, starred=false; ENTRY_STATE_STATUS_STARRED gives read=true, starred=true; any
     * other type gives read=true, starred=false.
     */
    private static ContentProviderOperation getDefaultEntryStateOperation(
            long id, int type) {

        // Capacity 5 matches the five columns put below.
        final ContentValues cv = new ContentValues(5);
        cv.put("_id", id);
        cv.put("read", type != ContentProviderOperationFactory.ENTRY_STATE_STATUS_UNREAD);
        cv.put("starred", type == ContentProviderOperationFactory.ENTRY_STATE_STATUS_STARRED);
        cv.put("read_updated_at", "null");
        cv.put("starred_updated_at", "null");

        return ContentProviderOperation.newInsert(EntryStatesColumns.CONTENT_URI)
                .withValues(cv).withYieldAllowed(true).build();
    }


}
