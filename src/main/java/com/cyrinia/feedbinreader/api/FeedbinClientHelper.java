/*
 * Sends local read and starred changes to Feedbin. The Context overload acquires the app's content
 * provider client, delegates to the worker and releases the client even on failure. The worker
 * selects the entry-state rows changed since the last stored sync time. It sorts each id into one
 * read list and one starred list, sends those lists in batches, and then stores the start time as
 * the next sync point.
 */
package com.cyrinia.feedbinreader.api;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import com.cyrinia.feedbinreader.provider.EntryStatesColumns;

import org.json.JSONArray;

public class FeedbinClientHelper {

	private static final String TAG = "FeedbinClientHelper";
	
	public static void updateEntryStates(FeedbinClient feedbinClient, Context context) throws Exception {
		
		// The time is captured before the query. Rows changed while this run is in progress
		// therefore still match on the next run.
		final Time time = new Time(Time.TIMEZONE_UTC);
		time.setToNow();
		
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		ContentProviderClient contentProviderClient = null;
		try {
			
			contentProviderClient = context.getContentResolver().acquireContentProviderClient("com.cyrinia.feedbinreader.content.feedbin.db");
			
			updateEntryStates(feedbinClient, sharedPreferences, contentProviderClient, time);
			
		} finally { 
			if (contentProviderClient != null) {
				contentProviderClient.release();
			}
		}
	}
	
	public static void updateEntryStates(FeedbinClient feedbinClient, SharedPreferences sharedPreferences, ContentProviderClient contentProviderClient, Time time) throws Exception {
		
		final long startTime = System.currentTimeMillis();
		Log.v(TAG, "updateEntryStates()");
		
		// On the first run no value is stored, so the default is the current time and only rows
		// stamped at or after it are selected.
		String dateTime = sharedPreferences.getString("last_entry_states_update", time.format3339(false));
		
		String where = "(read_updated_at != ? AND read_updated_at >= ?) OR " +
					   "(starred_updated_at != ? AND starred_updated_at >= ?)";
		String[] whereArgs = {"null", dateTime, "null", dateTime};
		String sortOrder = "_id";
		
		// A null projection is used, so the code relies on the provider returning the id, the read
		// flag and the starred flag as columns 0, 1 and 2.
		Cursor cursor = contentProviderClient.query(EntryStatesColumns.CONTENT_URI, null, where, whereArgs, sortOrder);
		
		try {
			Log.v(TAG, "updateEntryStates() length = " + cursor.getCount());
			
			if (cursor.getCount() > 0) {
				
				JSONArray readEntriesIds = new JSONArray();
				JSONArray unreadEntriesIds = new JSONArray();
				JSONArray markAsStarredEntriesIds = new JSONArray();
				JSONArray markAsUnstarredEntriesIds = new JSONArray();
				
				// Ids are sent in batches of at most 1000
				int readEntriesIdsLength = 0;
				int unreadEntriesIdsLength = 0;
				int markAsStarredEntriesIdsLength = 0;
				int markAsUnstarredEntriesIdsLength = 0;
				int entryId;
				while (cursor.moveToNext()) {
					entryId = cursor.getInt(0);
					// Every selected row lands in one read list and one starred list. A row whose
					// starred state alone changed therefore also has its read state resent.
					if (cursor.getInt(1) == 1) {
						// A full batch is sent before the 1001st id is added. For example, 2500
						// read ids give two calls of 1000 inside the loop and one call of 500
						// after it.
						if (readEntriesIdsLength == 1000) {
							feedbinClient.deleteUnreadEntries(readEntriesIds);
							readEntriesIds = new JSONArray();
							readEntriesIdsLength = 0;
						}
						readEntriesIds.put(entryId);
						readEntriesIdsLength++;
					} else {
						if (unreadEntriesIdsLength == 1000) {
							feedbinClient.postUnreadEntries(unreadEntriesIds);
							unreadEntriesIds = new JSONArray();
							unreadEntriesIdsLength = 0;
						}
						unreadEntriesIds.put(entryId);
						unreadEntriesIdsLength++;
					}
					if (cursor.getInt(2) == 1) {
						if (markAsStarredEntriesIdsLength == 1000) {
							feedbinClient.postStarredEntries(markAsStarredEntriesIds);
							markAsStarredEntriesIds = new JSONArray();
							markAsStarredEntriesIdsLength = 0;
						}
						markAsStarredEntriesIds.put(entryId);
						markAsStarredEntriesIdsLength++;
					} else {
						if (markAsUnstarredEntriesIdsLength == 1000) {
							feedbinClient.deleteStarredEntries(markAsUnstarredEntriesIds);
							markAsUnstarredEntriesIds = new JSONArray();
							markAsUnstarredEntriesIdsLength = 0;
						}
						markAsUnstarredEntriesIds.put(entryId);
						markAsUnstarredEntriesIdsLength++;
					}
				}
				
				if (readEntriesIds.length() > 0) {
					feedbinClient.deleteUnreadEntries(readEntriesIds);
				}
				if (unreadEntriesIds.length() > 0) {
					feedbinClient.postUnreadEntries(unreadEntriesIds);
				}
				if (markAsStarredEntriesIds.length() > 0) {
					feedbinClient.postStarredEntries(markAsStarredEntriesIds);
				}
				if (markAsUnstarredEntriesIds.length() > 0) {
					feedbinClient.deleteStarredEntries(markAsUnstarredEntriesIds);
				}
			}
		} finally {
			cursor.close();
		}
		
		// This line is reached only if every call above succeeded. If one throws, the old
		// timestamp stays and the next run resends the same rows.
		sharedPreferences.edit()
					     .putString("last_entry_states_update", time.format3339(false))
					     .commit();
		
		Log.v(TAG, "updateEntryStates() END duration = " + (System.currentTimeMillis() - startTime) + " ms");
	}
	
}
