/*
 * Runs one sync pass for an account. It first hands entry states to
 * FeedbinClientHelper.updateEntryStates, then refreshes subscriptions and taggings, fetches recent
 * entries, reconciles unread and starred state, and deletes old unstarred entries. Each fetch goes
 * through FeedbinClient with a listener whose onResponseOk turns the JSON reader into
 * ContentProviderOperation batches or direct provider updates. Shared state lives in the default
 * SharedPreferences: a sync_all flag that forces a full pass, the last sync time, and per-resource
 * etag and last-modified strings that are cleared on a full pass and rewritten after successful
 * responses. Any exception reaching onPerformSync skips the remaining steps and the final
 * preference write.
 */
package com.cyrinia.feedbinreader.content;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.JsonReader;
import android.util.Log;

import com.cyrinia.feedbinreader.api.FeedbinClient;
import com.cyrinia.feedbinreader.api.FeedbinClientHelper;
import com.cyrinia.feedbinreader.provider.EntriesColumns;
import com.cyrinia.feedbinreader.provider.EntryStatesColumns;
import com.cyrinia.feedbinreader.provider.FeedsColumns;
import com.cyrinia.feedbinreader.provider.TaggingsColumns;

import java.util.ArrayList;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "SyncAdapter";

    /**
     * Defaults to true when absent, so the first pass on a device is a full one. It is set to
     * false only at the end of a pass that reached the last step.
     */
    private static final String PREF_SYNC_ALL = "sync_all";
    public static final String PREF_LAST_ENTRY_STATES_UPDATE = "last_entry_states_update";
    /**
     * Holds the RFC 3339 time at which the last completed pass started. It becomes the starting
     * point for the next incremental entry fetch.
     */
    public static final String PREF_LAST_SYNC = "last_sync";
    public static final String PREF_LAST_MODIFIED_SUBSCRIPTIONS = "last_modified_subscriptions";
    /**
     * Etag and last-modified values per resource. A full pass removes all of them together with
     * PREF_LAST_SYNC.
     */
    public static final String PREF_ETAG_SUBSCRIPTIONS = "etag_subscriptions";
    public static final String PREF_LAST_MODIFIED_TAGGINGS = "last_modified_taggings";
    public static final String PREF_ETAG_TAGGINGS = "etag_taggings";
    public static final String PREF_ETAG_ENTRIES = "etag_entries";
    public static final String PREF_ETAG_UNREAD_ENTRIES = "etag_unread_entries";
    public static final String PREF_ETAG_STARRED_ENTRIES = "etag_starred_entries";

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Steps run in a fixed order: entry states, subscriptions, taggings, entries, unread, starred,
     * cleanup, then bookkeeping. The finally block logs the duration whether or not a step failed.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        long startTime = System.currentTimeMillis();
        Log.v(TAG, "onPerformSync " + account.name);

        try {
            Context context = getContext();
            AccountManager accountManager = AccountManager.get(context);
            // A new client is built for every pass from the account name and the password stored
            // in AccountManager.
            FeedbinClient feedbinClient = new FeedbinClient(context, account.name, accountManager.getPassword(account));

            // now is taken once, in UTC, at the start of the pass. It serves both as the reference
            // for the age of the last sync and as the value saved in PREF_LAST_SYNC, so the next
            // incremental window starts at this pass's start rather than its end.
            Time now = new Time(Time.TIMEZONE_UTC);
            now.setToNow();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            FeedbinClientHelper.updateEntryStates(feedbinClient, preferences, provider, now);

            boolean syncAll = preferences.getBoolean(PREF_SYNC_ALL, true);
            // days_to_sync is stored as a string. A non-numeric value makes Integer.valueOf throw
            // NumberFormatException, which the catch below swallows, ending the pass there.
            int daysToSync = Integer.valueOf(preferences.getString("days_to_sync", "5"));

            if (syncAll) {
                // commit() writes synchronously, so the cleared keys are already gone when
                // syncSubscriptions and the other steps read preferences.
                preferences.edit()
                        .remove(PREF_LAST_MODIFIED_SUBSCRIPTIONS).remove(PREF_ETAG_SUBSCRIPTIONS)
                        .remove(PREF_LAST_MODIFIED_TAGGINGS).remove(PREF_ETAG_TAGGINGS)
                        .remove(PREF_ETAG_ENTRIES).remove(PREF_ETAG_UNREAD_ENTRIES)
                        .remove(PREF_ETAG_STARRED_ENTRIES)
                        .remove(PREF_LAST_SYNC)
                        .commit();
            }

            //Sync subscriptions
            syncSubscriptions(provider, feedbinClient, preferences, syncAll);

            //Sync taggings
            syncTaggings(provider, feedbinClient, preferences, syncAll);

            // Stays null on a full pass. The incremental entry fetch runs only when syncAll is
            // false; on a full pass, entry bodies come only from the unread and starred id lists.
            String lastSyncDateString = null;
            if (!syncAll) {
                lastSyncDateString = preferences.getString(PREF_LAST_SYNC, null);
                // When PREF_LAST_SYNC is missing or empty, the clamping below is skipped and
                // syncEntries still runs with that null or empty string.
                if (!TextUtils.isEmpty(lastSyncDateString)) {
                    Time lastSync = new Time();
                    lastSync.parse3339(lastSyncDateString);

                    // toMillis(true) ignores daylight-saving flags on both sides. Example:
                    // daysToSync 5 and a last sync 7 days ago gives 432,000,000 < 604,800,000, so
                    // the window is clamped.
                    long deltaInMillis = now.toMillis(true) - lastSync.toMillis(true);
                    //If the last sync is older than the days to sync, start from the beginning of that period
                    if (daysToSync * DateUtils.DAY_IN_MILLIS < deltaInMillis) {
                        // Example: if it is now the 3rd and daysToSync is 5, monthDay becomes -2
                        // with the time zeroed, and normalize(true) rolls that back into the
                        // previous month, giving midnight on its 29th or 28th.
                        lastSync.setToNow();
                        lastSync.monthDay = lastSync.monthDay - daysToSync;
                        lastSync.hour = 0;
                        lastSync.minute = 0;
                        lastSync.second = 0;
                        lastSync.normalize(true);
                        lastSyncDateString = lastSync.format3339(false);
                    }
                }
                // syncAll is always false at this point.
                syncEntries(provider, feedbinClient, preferences, syncAll, lastSyncDateString);
            }

            // Unread and starred sync run on every pass. On a full pass they are what download
            // entry bodies.
            syncUnreadEntries(provider, feedbinClient, preferences, syncAll);

            syncStarredEntries(provider, feedbinClient, preferences, syncAll);

            //Delete old entries that are not starred
            cleanDataBase(provider, daysToSync);
            //Save last sync time
            preferences.edit()
                    .putString(PREF_LAST_SYNC, now.format3339(false))
                    .putBoolean(PREF_SYNC_ALL, false)
                    .commit();
        } catch (Exception e) {
            // The error is only printed. The rest of the pass and the PREF_LAST_SYNC and sync_all
            // write are skipped, so the next run repeats with the same flags.
            e.printStackTrace();
        } finally {
            long endTime = System.currentTimeMillis();
            Log.v(TAG, "onPerformSync " + account.name + " END duration = " + (endTime - startTime) + " ms");
        }
    }

    /**
     * Replaces the local feeds table content from the subscriptions response, skipping the work on
     * an incremental pass when the last-modified value is unchanged.
     */
    private static void syncSubscriptions(final ContentProviderClient provider, final FeedbinClient feedbinClient,
                                         final SharedPreferences preferences, final boolean syncAll) throws Exception {
        feedbinClient.getSubscriptions(syncAll, new SimpleResponseListener() {
            @Override
            public void onResponseOk(JsonReader reader, String responseEtag, String responseLastModified, boolean isLastPage) {
                Log.v(TAG, "getSubscriptions() onResponseOk() etag = " + responseEtag + " lastModified = " + responseLastModified);

                // On an incremental pass, a last-modified equal to the stored one means nothing
                // changed. The pair is saved again and the batch is skipped.
                if (!syncAll && responseLastModified.equals(preferences.getString(PREF_LAST_MODIFIED_SUBSCRIPTIONS, null))) {
                    preferences.edit()
                            .putString(PREF_ETAG_SUBSCRIPTIONS, responseEtag)
                            .putString(PREF_LAST_MODIFIED_SUBSCRIPTIONS, responseLastModified).commit();
                    return;
                }
                try {
                    Cursor cursor = provider.query(FeedsColumns.CONTENT_URI, new String[]{"_id"}, null, null, "_id");
                    // Stays null rather than empty when the query returns no cursor or no rows;
                    // getSubscriptionsOperations receives null in that case.
                    ArrayList<Long> knowIds = null;
                    if (cursor != null) {
                        int count = cursor.getCount();
                        if (count > 0) {
                            knowIds = new ArrayList<>(count);
                            while (cursor.moveToNext()) {
                                knowIds.add(cursor.getLong(0));
                            }
                        }
                        cursor.close();
                    }
                    ArrayList<ContentProviderOperation> batch = ContentProviderOperationFactory.getSubscriptionsOperations(reader, knowIds);
                    provider.applyBatch(batch);

                    // Preferences change only after applyBatch returns, so a batch that throws
                    // leaves the old pair in place for the next pass.
                    if (responseEtag != null || responseLastModified != null) {
                        preferences.edit()
                                .putString(PREF_ETAG_SUBSCRIPTIONS, responseEtag)
                                .putString(PREF_LAST_MODIFIED_SUBSCRIPTIONS, responseLastModified).commit();
                    }
                } catch (Exception e) {
                    // Checked exceptions are wrapped in RuntimeException because onResponseOk
                    // declares none.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Same flow as syncSubscriptions, applied to the taggings table and its own etag and
     * last-modified pair.
     */
    private static void syncTaggings(final ContentProviderClient provider, final FeedbinClient feedbinClient,
                                    final SharedPreferences preferences, final boolean syncAll) throws Exception {
        feedbinClient.getTaggings(syncAll, new SimpleResponseListener() {
            @Override
            public void onResponseOk(JsonReader reader, String responseEtag, String responseLastModified, boolean isLastPage) {
                Log.v(TAG, "getTaggings() onResponseOk() etag = " + responseEtag + " lastModified = " + responseLastModified);

                if (!syncAll && responseLastModified.equals(preferences.getString(PREF_LAST_MODIFIED_TAGGINGS, null))) {
                    preferences.edit()
                            .putString(PREF_ETAG_TAGGINGS, responseEtag)
                            .putString(PREF_LAST_MODIFIED_TAGGINGS, responseLastModified).commit();
                    return;
                }
                try {
                    // Local tagging ids sorted by _id, collected the same way as the feed ids.
                    Cursor cursor = provider.query(TaggingsColumns.CONTENT_URI, new String[]{"_id"}, null, null, "_id");
                    ArrayList<Long> knowIds = null;
                    if (cursor != null) {
                        int count = cursor.getCount();
                        if (count > 0) {
                            knowIds = new ArrayList<>(count);
                            while (cursor.moveToNext()) {
                                knowIds.add(cursor.getLong(0));
                            }
                        }
                        cursor.close();
                    }
                    ArrayList<ContentProviderOperation> batch = ContentProviderOperationFactory.getTaggingsOperations(reader, knowIds);
                    provider.applyBatch(batch);

                    if (responseEtag != null || responseLastModified != null) {
                        preferences.edit()
                                .putString(PREF_ETAG_TAGGINGS, responseEtag)
                                .putString(PREF_LAST_MODIFIED_TAGGINGS, responseLastModified).commit();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Applies each page of entries as it arrives. The etag is stored only when isLastPage is set,
     * so a paged download that stops early keeps the previous etag.
     */
    private static void syncEntries(final ContentProviderClient provider, final FeedbinClient feedbinClient,
                                   final SharedPreferences preferences, final boolean syncAll,
                                   final String lastSyncDateString) throws Exception {
        feedbinClient.getEntries(syncAll, lastSyncDateString, new SimpleResponseListener() {
            @Override
            public void onResponseOk(JsonReader reader, String responseEtag, String responseLastModified, boolean isLastPage) {
                Log.v(TAG, "getEntries() onResponseOk() etag = " + responseEtag + " lastModified = " + responseLastModified);
                try {
                    ArrayList<ContentProviderOperation> batch = ContentProviderOperationFactory.getEntriesOperations(reader);
                    provider.applyBatch(batch);

                    if (isLastPage && responseEtag != null) {
                        preferences.edit().putString(PREF_ETAG_ENTRIES, responseEtag).commit();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Fetches full entries for a comma-separated id list and applies them with the given flags. A
     * failure is rethrown, so onPerformSync stops and the next run repeats the same kind of sync.
     */
    private static void syncEntries(final ContentProviderClient provider, final FeedbinClient feedbinClient,
                             String entryIds, final int flags) throws Exception {
        feedbinClient.getEntriesByIds(entryIds, new SimpleResponseListener() {
            @Override
            public void onResponseOk(JsonReader reader, String responseEtag, String lastModified, boolean isLastPage) {
                Log.v(TAG, "syncEntries() onResponseOk() etag = " + responseEtag + " lastModified = " + lastModified);
                try {
                    ArrayList<ContentProviderOperation> batch =
                            ContentProviderOperationFactory.getEntriesOperations(reader, flags);
                    provider.applyBatch(batch);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * The response is an array of starred entry ids. Entries are fetched in groups of 100, and
     * once the whole array is read, local starred flags are cleared for ids not listed.
     */
    private static void syncStarredEntries(final ContentProviderClient provider, final FeedbinClient feedbinClient,
                                final SharedPreferences preferences, final boolean syncAll) throws Exception {

        // A not-modified response leaves local starred flags and the stored etag unchanged.
        feedbinClient.getStarredEntries(syncAll, new FeedbinClient.ResponseListener() {
            @Override
            public void onResponseNotModified(String responseEtag, String responseLastModified) {
                Log.v(TAG, "getStarredEntries() onResponseNotModified() etag = " + responseEtag + " lastModified = " + responseLastModified);
            }

            @Override
            public void onResponseOk(JsonReader reader, String responseEtag, String responseLastModified, boolean isLastPage) {
                Log.v(TAG, "getStarredEntries() onResponseOk() etag = " + responseEtag + " lastModified = " + responseLastModified);

                try {
                    StringBuilder sb = new StringBuilder();
                    // Every listed id, so that no group's entries lose their starred flag.
                    StringBuilder allIds = new StringBuilder();
                    int count = 0;
                    // Stays true until a full group of 100 has been sent. Together with count == 0
                    // after the loop, it detects an empty id array.
                    boolean onResponseEmpty = true;
                    reader.beginArray();
                    while (reader.hasNext()) {
                        long id = reader.nextLong();
                        sb.append(id).append(",");
                        allIds.append(id).append(",");
                        count++;
                        // Example: 250 ids send groups at the 100th and 200th id, and the
                        // remaining 50 go out in the else branch below, while allIds keeps all
                        // 250.
                        if (count == 100) {
                            onResponseEmpty = false;
                            // Drops the trailing comma before the group is sent.
                            sb.setLength(sb.length() - 1);
                            String entryIds = sb.toString();
                            syncEntries(provider, feedbinClient, entryIds, ContentProviderOperationFactory.ENTRY_STATE_STATUS_STARRED);
                            sb.setLength(0);
                            count = 0;
                        }
                    }
                    reader.endArray();

                    // Only an empty array reaches here; then every locally starred row is cleared,
                    // because no id list exists to exclude.
                    if (onResponseEmpty && count == 0) {
                        Log.v(TAG, "getStarredEntries() onResponseEmpty()");

                        // No more starred entries
                        ContentValues values = new ContentValues(2);
                        values.put("starred", false);
                        values.put("starred_updated_at", "null");
                        String selection = "starred == ?";
                        String[] selectionArgs = new String[]{"1"};
                        int deleted = provider.update(EntryStatesColumns.CONTENT_URI, values, selection, selectionArgs);
                        Log.v(TAG, "getStarredEntries() no longer starred entries count = " + deleted);

                    } else {
                        // count is 0 here when the total is an exact multiple of 100, for example
                        // 200 ids, since every group was already sent inside the loop.
                        if (count > 0) {
                            sb.setLength(sb.length() - 1);
                            String entryIds = sb.toString();
                            syncEntries(provider, feedbinClient, entryIds, ContentProviderOperationFactory.ENTRY_STATE_STATUS_STARRED);
                        }
                        // Trims the final comma so the list can be spliced into the NOT IN clause.
                        allIds.setLength(allIds.length() - 1);
                        unStarredEntries(provider, allIds.toString());
                    }

                    // Stored after the starred flags are reconciled, and only on the last page.
                    if (isLastPage && responseEtag != null) {
                        preferences.edit().putString(PREF_ETAG_STARRED_ENTRIES, responseEtag).commit();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static void syncUnreadEntries(final ContentProviderClient provider, final FeedbinClient feedbinClient,
                                 final SharedPreferences preferences, final boolean syncAll) throws Exception {

        // On a full pass this fetches an entry for every unread id in groups of 100. On an
        // incremental pass it only adjusts read flags on rows already stored.
        feedbinClient.getUnreadEntries(syncAll, new FeedbinClient.ResponseListener() {
            @Override
            public void onResponseNotModified(String responseEtag, String responseLastModified) {
                Log.v(TAG, "getUnreadEntries() onResponseNotModified() etag = " + responseEtag + " lastModified = " + responseLastModified);
            }

            @Override
            public void onResponseOk(JsonReader reader, String responseEtag, String responseLastModified, boolean isLastPage) {
                Log.v(TAG, "getUnreadEntries() onResponseOk() etag = " + responseEtag + " lastModified = " + responseLastModified);

                if (syncAll) {
                    try {
                        StringBuilder sb = new StringBuilder();
                        int count = 0;
                        reader.beginArray();
                        while (reader.hasNext()) {
                            // Groups work as in syncStarredEntries: every 100 ids are sent, then
                            // the buffer and counter reset.
                            sb.append(reader.nextLong()).append(",");
                            count++;
                            if (count == 100) {
                                sb.setLength(sb.length() - 1);
                                String ids = sb.toString();
                                syncEntries(provider, feedbinClient, ids, ContentProviderOperationFactory.ENTRY_STATE_STATUS_UNREAD);
                                sb.setLength(0);
                                count = 0;
                            }
                        }
                        reader.endArray();

                        // Sends the final partial group. With exactly 100 or 200 ids nothing is
                        // left, and this is skipped.
                        if (count > 0) {
                            sb.setLength(sb.length() - 1);
                            String ids = sb.toString();
                            syncEntries(provider, feedbinClient, ids, ContentProviderOperationFactory.ENTRY_STATE_STATUS_UNREAD);
                        }

                        // On a full pass the etag is kept only after every group has been applied
                        // and only on the last page.
                        if (isLastPage && responseEtag != null) {
                            preferences.edit().putString(PREF_ETAG_UNREAD_ENTRIES, responseEtag).commit();
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    try {
                        // The ids travel as one parameter, ",1,2,3,", matched with LIKE, so
                        // any number of them stays within SQLite's bound-variable limit.
                        StringBuilder sb = new StringBuilder(",");
                        reader.beginArray();
                        while (reader.hasNext()) {
                            // JsonReader.nextString also returns numeric tokens as text, so ids
                            // are appended as received.
                            sb.append(reader.nextString()).append(",");
                        }
                        reader.endArray();

                        // Only the leading comma is present, so the server reports no unread
                        // entries and all local unread rows become read.
                        if (sb.length() == 1) {
                            Log.v(TAG, "getUnreadEntries() onResponseEmpty()");
                            // Everything read
                            ContentValues values = new ContentValues(2);
                            values.put("read", true);
                            // read_updated_at is given the same value as in the two updates of the
                            // else branch.
                            values.put("read_updated_at", "null");
                            String selection = "read == ?";
                            String[] args = new String[]{"0"};
                            int updated = provider.update(EntryStatesColumns.CONTENT_URI, values, selection, args);
                            Log.v(TAG, "getUnreadEntries() new read entries count = " + updated);
                        } else {
                            // Slot 0 holds the read value bound to the first "?" in the
                            // selections below; both updates share the array with it swapped.
                            String[] selectionArgsArray = new String[]{"", sb.toString()};

                            ContentValues values = new ContentValues(2);
                            values.put("read", false);
                            values.put("read_updated_at", "null");
                            // Rows currently read whose id is in the list become unread. Example:
                            // with ",12,40," a row with _id 40 matches '%,40,%', while _id 4 does
                            // not, because commas bracket every id.
                            String selection = "read == ? AND ? LIKE '%,' || _id || ',%'";
                            selectionArgsArray[0] = "1";
                            int updated = provider.update(EntryStatesColumns.CONTENT_URI, values, selection, selectionArgsArray);
                            Log.v(TAG, "getUnreadEntries() new unread entries count = " + updated);

                            // values is reused with read switched back to true, and
                            // read_updated_at keeps its value.
                            values.put("read", true);
                            // Rows currently unread whose id is missing from the list become read;
                            // for example, _id 7 against ",12,40,".
                            selection = "read == ? AND ? NOT LIKE '%,' || _id || ',%'";
                            selectionArgsArray[0] = "0";
                            updated = provider.update(EntryStatesColumns.CONTENT_URI, values, selection, selectionArgsArray);
                            Log.v(TAG, "getUnreadEntries() new read entries count = " + updated);

                            // Only a non-empty list stores the etag. The empty branch above leaves
                            // the previous etag in place.
                            if (isLastPage && responseEtag != null) {
                                preferences.edit().putString(PREF_ETAG_UNREAD_ENTRIES, responseEtag).commit();
                            }
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }

    /**
     * Deletes entry rows published before midnight daysToSync days ago whose state row has starred
     * 0. The inner join means entries without a state row are never matched.
     */
    private static void cleanDataBase(ContentProviderClient provider, int daysToSync) throws Exception {
        Time limit = new Time();
        limit.setToNow();
        limit.monthDay = limit.monthDay - daysToSync;
        limit.hour = 0;
        limit.minute = 0;
        limit.second = 0;
        limit.normalize(true);
        // published is compared with the format3339 text of the limit. Example: daysToSync 5 on
        // the 10th removes unstarred entries published before the 5th at 00:00.
        String selection = "entries._id IN (SELECT e1._id FROM entries e1 INNER JOIN entry_states" +
                " ON entry_states._id = e1._id WHERE e1.published < ? AND starred == ?)";
        String[] selectionArgs = new String[]{limit.format3339(false), "0"};
        int deleted = provider.delete(EntriesColumns.CONTENT_URI, selection, selectionArgs);
        Log.v(TAG, "cleanDataBase() " + deleted + " rows deleted before " + limit.toString());
    }

    /**
     * entryIds is spliced into the selection text as an IN list. It must be a non-empty
     * comma-separated id list with no trailing comma.
     */
    private static void unStarredEntries(final ContentProviderClient provider, String entryIds) throws RemoteException {
        ContentValues values = new ContentValues(2);
        values.put("starred", false);
        values.put("starred_updated_at", "null");
        // Only rows still starred and absent from the server's list are changed; rows already
        // unstarred are left alone.
        String selection = "starred == ? AND _id NOT IN (" + entryIds + ")";
        String[] selectionArgs = new String[]{"1"};
        int deleted = provider.update(EntryStatesColumns.CONTENT_URI, values, selection, selectionArgs);
        Log.v(TAG, "getStarredEntries() no longer starred entries count = " + deleted);

    }

    /**
     * Base listener for fetches whose not-modified case needs only a log line; subclasses supply
     * just onResponseOk.
     */
    private static abstract class SimpleResponseListener implements FeedbinClient.ResponseListener {

        @Override
        public void onResponseNotModified(String etag, String lastModified) {
            Log.v(TAG, "onResponseNotModified() etag = " + etag + " lastModified = " + lastModified);
        }
    }
}
