/*
 * Checks the feeds list screen. Without an account it asks LoginActivity for a result; with one it
 * lists unread counts from the sample data. rows renders every adapter row through getView, even
 * rows not on screen, as "Title:count" joined by spaces, leaving the count empty when its view is
 * hidden. start inserts the sample data and waits until the first row reads "All items:4". click
 * performs an item click and returns the intent it started, so the tests can check where each row
 * leads.
 */
package com.cyrinia.feedbinreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinia.feedbinreader.content.FeedbinContentProvider;
import com.cyrinia.feedbinreader.content.FeedbinContentProviderHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private MainActivity start() throws Exception {
        TestSupport.insertSampleData(mResolver);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> rows(activity).startsWith("All items:4"));
        return activity;
    }

    private static String rows(Activity activity) {
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        final StringBuilder sb = new StringBuilder();
        // Checking the adapter inside the loop condition makes rows return an empty string until
        // the list has data, so waitFor keeps polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            final View row = list.getAdapter().getView(i, null, list);
            final TextView count = (TextView) row.findViewById(R.id.count);
            // A row whose count view is hidden renders as its title and a colon only; for example,
            // "Gamma:".
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) row.findViewById(R.id.title)).getText())
                    .append(':').append(count.getVisibility() == View.VISIBLE ? count.getText() : "");
        }
        return sb.toString();
    }

    private static Intent click(MainActivity activity, int position) {
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // No row view is passed; the id comes from the adapter, so the click listener still gets
        // the row's id.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutAnAccountTheLoginScreenOpensAndCancellingItLeaves() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Cancelling the login result leaves the app, since nothing can be shown without an
        // account.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsUnreadCountsAndTogglesToAllFeeds() throws Exception {
        final Account account = TestSupport.addAccount();
        final MainActivity activity = start();
        // Rows are All items and Starred items, then tags, then untagged feeds, each with its
        // unread count.
        assertEquals("All items:4 Starred items:2 Tech:3 Gamma:1", rows(activity));

        // Gamma's last unread entry is read: it leaves the unread list but stays in the all list.
        FeedbinContentProviderHelper.updateEntryReadState(mResolver, 1202, true, "2026-12-15T09:00:00.000Z");
        TestSupport.waitFor(() -> rows(activity).equals("All items:3 Starred items:2 Tech:3"));
        shadowOf(activity).clickMenuItem(R.id.menu_display_all_feeds);
        // Showing all feeds brings Gamma back with its count hidden, because zero unread renders
        // empty.
        TestSupport.waitFor(() -> rows(activity).equals("All items:3 Starred items:2 Tech:3 Gamma:"));

        shadowOf(activity).clickMenuItem(R.id.menu_sync);
        // The sync menu item asks for exactly one sync on the account.
        assertEquals(1, ShadowContentResolver.getStatus(account, FeedbinContentProvider.AUTHORITY).syncRequests);
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        TestSupport.addAccount();
        final MainActivity activity = start();

        Intent intent = click(activity, 0);
        assertEquals(EntriesActivity.class.getName(), intent.getComponent().getClassName());
        // The -5 default tells a missing extra apart from the 0 that the All items row sends.
        assertEquals(0L, intent.getLongExtra("feed_id", -5));
        intent = click(activity, 1);
        assertEquals(EntriesActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("starred_only", false));
        intent = click(activity, 2);
        // A tag row opens TagActivity by name rather than a feed id.
        assertEquals(TagActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Tech", intent.getStringExtra("tag_name"));
        intent = click(activity, 3);
        assertEquals(EntriesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(12L, intent.getLongExtra("feed_id", 0));
    }

    @Test
    public void theDebugMenuOnlyInADebuggableBuildCopiesTheDatabase() throws Exception {
        TestSupport.addAccount();
        MainActivity activity = start();
        // A build that is not debuggable has no copy-database item.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_debug_copy_db));

        // The flag changes the shared ApplicationInfo, so a newly built activity is needed for the
        // menu to include the item.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_debug_copy_db));
        final File copy = new File(activity.getExternalFilesDir(null), "feedbin.db");
        // Equal lengths of the database and the file in the external files directory stand for a
        // complete copy.
        assertEquals(activity.getDatabasePath("feedbin.db").length(), copy.length());
    }
}
