/*
 * Exercises the sync adapter end to end against a local FeedbinServer seeded from the shared JSON
 * data file plus two old entries. setUp starts the server, registers the account and keeps the
 * data object, so a test can edit mData and call restartServer to serve the edited copy. Each test
 * runs TestSupport.sync, then compares two things: the local entry states read through the content
 * provider, and the server's unread and starred lists fetched by TestSupport.api. tearDown stops
 * whichever server is current, including one made by restartServer.
 */
package com.cyrinia.feedbinreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.cyrinia.feedbinreader.app.UpdateEntryStatesService;
import com.cyrinia.feedbinreader.content.FeedbinContentProviderHelper;
import com.cyrinia.feedbinreader.provider.EntriesColumns;
import com.cyrinia.feedbinreader.provider.EntryStatesColumns;
import com.cyrinia.feedbinreader.provider.FeedsColumns;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import stubserver.FeedbinServer;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    /**
     * Timestamp handed to the provider helpers as the moment of each local read or star change.
     */
    private static final String NOW = "2100-01-01T00:00:00.000Z";

    /**
     * The data the current server was built from; tests change it and then call restartServer.
     */
    private JSONObject mData;
    private FeedbinServer mServer;
    private Account mAccount;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        // Two entries older than the days to sync: only the starred one is kept.
        final JSONObject data = new JSONObject(new String(Files.readAllBytes(TestSupport.DATA_FILE.toPath()), "UTF-8"));
        data.getJSONArray("entries").put(new JSONObject("{id:107,feed_id:13,title:Old,url:u,author:a,content:c,summary:s,published:'1960-01-01T00:00:00.000Z'}"))
                .put(new JSONObject("{id:108,feed_id:13,title:Kept,url:u,author:a,content:c,summary:s,published:'1960-01-01T00:00:00.000Z'}"));
        // 107 is unread, yet it is absent from the states after the first sync, so being unread
        // does not keep an old entry; being starred is what keeps 108.
        data.getJSONArray("unread_entries").put(107);
        data.getJSONArray("starred_entries").put(108);
        mData = data;
        mServer = TestSupport.startFeedbinServer(new FeedbinServer(data));
        mAccount = TestSupport.addAccount();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Each entry state as id=read/starred. */
    private String states() {
        final StringBuilder sb = new StringBuilder();
        // Ordered by _id so the joined string comes out the same on every run.
        final Cursor cursor = mResolver.query(EntryStatesColumns.CONTENT_URI, new String[]{"_id", "read", "starred"}, null, null, "_id");
        while (cursor.moveToNext()) {
            // Produces space-separated tokens such as "104=1/1", with the read flag before the
            // starred flag.
            sb.append(sb.length() > 0 ? " " : "").append(cursor.getLong(0)).append('=').append(cursor.getInt(1)).append('/').append(cursor.getInt(2));
        }
        cursor.close();
        return sb.toString();
    }

    @Test
    public void aFirstFullSyncFillsTheProviderThenAnIncrementalOneExchangesChanges() throws Exception {
        TestSupport.sync(mAccount);
        final Cursor feeds = mResolver.query(FeedsColumns.CONTENT_URI, null, null, null, null);
        assertEquals(3, feeds.getCount());
        feeds.close();
        assertEquals("101=0/0 102=0/0 103=0/0 104=1/1 105=0/0 108=1/1", states());
        // The preference defaults to true, so this fails unless the first sync wrote false, which
        // marks later syncs as incremental.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("sync_all", true));

        // Read here, starred here; on the server another client reads 102.
        FeedbinContentProviderHelper.updateEntryReadState(mResolver, 101, true, NOW);
        FeedbinContentProviderHelper.starEntry(mResolver, 105, true, NOW);
        // Marks 102 read on the server from outside the app, as a second client would.
        TestSupport.api("POST", "unread_entries/delete.json", "{\"unread_entries\":[102]}");
        TestSupport.sync(mAccount);

        // 101 left the list because the second sync uploaded the local read. 102 left it through
        // the API call above. 107 stays because no local state for it was ever sent.
        assertEquals("[103,105,107]", TestSupport.api("GET", "unread_entries.json", null));
        // 105 joins the list last, after the ids the server already held.
        assertEquals("[104,108,105]", TestSupport.api("GET", "starred_entries.json", null));
        // Entries fetched through the starred list come in read (EntryJsonReader), so 105 does.
        // The since window takes 106 too, created on the server after the last sync.
        assertEquals("101=1/0 102=1/0 103=0/0 104=1/1 105=1/1 106=1/0 108=1/1", states());
    }

    private void restartServer() throws Exception {
        mServer.stop();
        mServer = TestSupport.startFeedbinServer(new FeedbinServer(mData));
    }

    @Test
    public void nullTitlesUnknownFieldsAndLongIdListsSyncWhole() throws Exception {
        final JSONArray entries = mData.getJSONArray("entries");
        entries.put(new JSONObject("{id:109,feed_id:13,title:null,url:u,author:a,content:c,summary:s}"));
        entries.put(new JSONObject("{id:110,feed_id:13,title:T,url:u,author:a,content:c,summary:s,flag:true,none:null,images:{size:[1,2]}}"));
        mData.getJSONArray("unread_entries").put(109).put(110);
        // 103 starred ids, fetched in two groups.
        for (long id = 1000; id <= 1100; id++) {
            entries.put(new JSONObject("{id:" + id + ",feed_id:13,title:S,url:u,author:a,content:c,summary:s}"));
            mData.getJSONArray("starred_entries").put(id);
        }
        restartServer();
        TestSupport.sync(mAccount);
        final Cursor titles = mResolver.query(EntriesColumns.CONTENT_URI, new String[]{"title"}, "_id >= ? AND _id <= ?", new String[]{"109", "110"}, "_id");
        assertEquals(2, titles.getCount());
        titles.moveToFirst();
        // Rows come in _id order, so row one is 109, whose null title is stored as an empty
        // string.
        assertEquals("", titles.getString(0));
        titles.close();
        final Cursor starred = mResolver.query(EntryStatesColumns.CONTENT_URI, null, "starred = ?", new String[]{"1"}, null);
        assertEquals(103, starred.getCount());
        starred.close();

        // An incremental sync with more unread ids than SQLite binds at once: 102 stays unread.
        final JSONArray unread = new JSONArray().put(102);
        // This makes 40,001 unread ids in all, with 102 first.
        for (long id = 200000; id < 240000; id++) {
            unread.put(id);
        }
        mData.put("unread_entries", unread);
        restartServer();
        TestSupport.sync(mAccount);
        // The first 23 characters cover exactly "101=1/0 102=0/0 103=1/0". 101 and 103 turn read
        // because they are missing from the new unread list.
        assertEquals("101=1/0 102=0/0 103=1/0", states().substring(0, 23));
    }

    @Test
    public void theUploadServiceSendsTheStatesChangedSinceTheLastUpload() throws Exception {
        TestSupport.sync(mAccount);
        FeedbinContentProviderHelper.updateEntryReadState(mResolver, 103, true, NOW);
        FeedbinContentProviderHelper.starEntry(mResolver, 104, false, NOW);

        // start only queues the service intent; the next two lines fetch that intent and run the
        // service's work synchronously on this thread.
        UpdateEntryStatesService.start(RuntimeEnvironment.getApplication());
        final Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(UpdateEntryStatesService.class, started).create().handleIntent();

        // Before the upload the server held 101, 102, 103, 105 and 107 as unread, so only 103's
        // local read changed the list. 104's unstar leaves 108 as the only starred id.
        assertEquals("[101,102,105,107]", TestSupport.api("GET", "unread_entries.json", null));
        assertEquals("[108]", TestSupport.api("GET", "starred_entries.json", null));
    }
}
