/*
 * Tests FeedbinContentProvider through the application's ContentResolver, starting each test from
 * the sample data. rows reads the first two columns of a query as space-separated "a=b" pairs, so
 * one string assertion covers a whole result. The tests cover the joined unread URIs, refusal of
 * unmatched URIs, the cascade on feed delete and batch rollback. They also cover the change
 * notifications each kind of write sends, which notified collects and clears.
 */
package com.cyrinia.feedbinreader.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import com.cyrinia.feedbinreader.TestSupport;
import com.cyrinia.feedbinreader.provider.EntriesColumns;
import com.cyrinia.feedbinreader.provider.EntryStatesColumns;
import com.cyrinia.feedbinreader.provider.FeedsColumns;
import com.cyrinia.feedbinreader.provider.TaggingsColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbinContentProviderTest {

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        TestSupport.insertSampleData(mResolver);
    }

    /**
     * Both columns are read as strings, so counts and flags compare as text.
     */
    private String rows(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        final StringBuilder sb = new StringBuilder();
        final Cursor cursor = mResolver.query(uri, projection, selection, args, sortOrder);
        while (cursor.moveToNext()) {
            sb.append(sb.length() > 0 ? " " : "").append(cursor.getString(0)).append('=').append(cursor.getString(1));
        }
        cursor.close();
        return sb.toString();
    }

    @Test
    public void joinedUrisGroupUnreadCountsByFeedAndByTag() {
        final String[] perFeed = {"feeds._id", "COUNT(entries._id)"};
        // Feed 10 has 1001 and 1002 unread, 11 has 1101, and 12 has 1202.
        assertEquals("10=2 11=1 12=1", rows(FeedbinContentProvider.CONTENT_URI_FEEDS_UNREAD, perFeed,
                "entry_states.read = ?", new String[]{"0"}, "feeds._id"));
        // The tag row sums its feeds: 2 + 1 = 3.
        assertEquals("Tech=3", rows(FeedbinContentProvider.CONTENT_URI_FEEDS_TAGGINGS_UNREAD,
                new String[]{"taggings.name", "COUNT(entries._id)"}, "entry_states.read = ?", new String[]{"0"}, null));
        // The outer join keeps the untagged feed with null taggings columns.
        assertEquals("12=1", rows(FeedbinContentProvider.CONTENT_URI_FEEDS_NO_TAGGINGS_UNREAD, perFeed,
                "taggings._id IS NULL AND entry_states.read = ?", new String[]{"0"}, null));
        // Only the two entries inserted as starred match.
        assertEquals("1003=1 1201=1", rows(FeedbinContentProvider.CONTENT_URI_FEEDS_ENTRIES_ENTRY_STATES,
                new String[]{"entries._id", "entry_states.starred"}, "entry_states.starred = ?", new String[]{"1"}, "entries._id"));
    }

    @Test
    public void unknownUriIsRefused() {
        try {
            // An id appended to the feeds URI matches no route, so the query throws before fail()
            // runs.
            mResolver.query(Uri.withAppendedPath(FeedsColumns.CONTENT_URI, "10"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void deletingAFeedCascadesToItsEntriesStatesAndTaggings() {
        // The count covers only the feeds row, although the cascade removes more.
        assertEquals(1, mResolver.delete(FeedsColumns.CONTENT_URI, "_id = ?", new String[]{"10"}));

        // Feed 10's entries 1001 to 1003 are gone, along with their states and tagging 1.
        assertEquals("1101=11 1201=12 1202=12", rows(EntriesColumns.CONTENT_URI, new String[]{"_id", "feed_id"}, null, null, "_id"));
        assertEquals("1101=0 1201=1 1202=0", rows(EntryStatesColumns.CONTENT_URI, new String[]{"_id", "read"}, null, null, "_id"));
        assertEquals("2=11", rows(TaggingsColumns.CONTENT_URI, new String[]{"_id", "feed_id"}, null, null, null));
    }

    @Test
    public void aFailingBatchRollsBackEveryOperation() throws Exception {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // The delete would succeed alone, but the update below matches no row while expecting one,
        // so the batch throws and the delete must be undone.
        batch.add(ContentProviderOperation.newDelete(FeedsColumns.CONTENT_URI).withSelection("_id = ?", new String[]{"10"}).build());
        batch.add(ContentProviderOperation.newUpdate(FeedsColumns.CONTENT_URI).withSelection("_id = ?", new String[]{"99"})
                .withValue("title", "none").withExpectedCount(1).build());
        try {
            mResolver.applyBatch(FeedbinContentProvider.AUTHORITY, batch);
            fail();
        } catch (OperationApplicationException expected) {
        }
        // Alpha still being present shows the delete was rolled back.
        assertEquals("10=Alpha 11=Beta 12=Gamma", rows(FeedsColumns.CONTENT_URI, new String[]{"_id", "title"}, null, null, "_id"));
    }

    /**
     * Returns the URIs notified since the previous call, then clears them.
     */
    private List<Uri> notified() {
        final List<Uri> uris = new ArrayList<>();
        for (ShadowContentResolver.NotifiedUri notifiedUri : shadowOf(mResolver).getNotifiedUris()) {
            uris.add(notifiedUri.uri);
        }
        shadowOf(mResolver).getNotifiedUris().clear();
        return uris;
    }

    @Test
    public void writesNotifyTheTableAndTheViewsThatShowIt() throws Exception {
        // Discards the notifications left by the sample inserts.
        notified();
        final ContentValues read = new ContentValues();
        read.put("read", true);
        mResolver.update(EntryStatesColumns.CONTENT_URI, read, "_id = ?", new String[]{"1001"});
        List<Uri> uris = notified();
        assertTrue(uris.contains(EntryStatesColumns.CONTENT_URI));
        assertTrue(uris.contains(FeedbinContentProvider.CONTENT_URI_FEEDS_TAGGINGS_UNREAD));
        assertTrue(uris.contains(FeedbinContentProvider.CONTENT_URI_VIEW_ENTRIES_LIST));

        // A feed update leaves the views alone; a write that matches no row notifies nothing.
        final ContentValues title = new ContentValues();
        title.put("title", "Alpha 2");
        mResolver.update(FeedsColumns.CONTENT_URI, title, "_id = ?", new String[]{"10"});
        // Only the feeds table itself is notified.
        assertEquals(1, notified().size());
        assertEquals(0, mResolver.delete(TaggingsColumns.CONTENT_URI, "_id = ?", new String[]{"99"}));
        assertEquals(0, notified().size());
        // Removed rows leave the views too: a feed's entries go with it.
        mResolver.delete(FeedsColumns.CONTENT_URI, "_id = ?", new String[]{"12"});
        // Deleting feed 12 removes its entries, so the entries list view is notified.
        assertTrue(notified().contains(FeedbinContentProvider.CONTENT_URI_VIEW_ENTRIES_LIST));

        // A batch notifies each of its URIs once, then the views, and nothing row by row.
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newUpdate(EntryStatesColumns.CONTENT_URI).withValues(read).withSelection("_id = ?", new String[]{"1002"}).build());
        batch.add(ContentProviderOperation.newUpdate(EntryStatesColumns.CONTENT_URI).withValues(read).withSelection("_id = ?", new String[]{"1101"}).build());
        mResolver.applyBatch(FeedbinContentProvider.AUTHORITY, batch);
        uris = notified();
        // The two updates share one URI, which is notified once, followed by eleven view URIs.
        assertEquals(12, uris.size());
        assertEquals(EntryStatesColumns.CONTENT_URI, uris.get(0));
    }
}
