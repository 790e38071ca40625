/*
 * Drives the entry pager screen under Robolectric, using sample rows that TestSupport inserts
 * before each test. The tests check that paging marks the shown entry read, that the menu toggles
 * read and starred state and shares the link, and that a touch briefly reveals the system bars.
 * The static helpers are shared with ReadabilityTest. start opens the pager on IDS at a given
 * position, content finds that page's WebView through the nested fragment managers, shownContent
 * reads the HTML the WebView was given, and value reads one column straight from the provider.
 * State checks poll through TestSupport.waitFor instead of asserting once.
 */
package com.cyrinia.feedbinreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.cyrinia.feedbinreader.app.ContentFragment;
import com.cyrinia.feedbinreader.provider.EntriesColumns;
import com.cyrinia.feedbinreader.provider.EntryStatesColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EntryDetailsActivityTest {

    /**
     * Pager order follows this array: position n shows entry IDS[n], so start(1) opens entry 1002.
     */
    static final String[] IDS = {"1001", "1002", "1101", "1202"};

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        TestSupport.insertSampleData(mResolver);
    }

    /**
     * Waits for both the adapter and the current page's WebView, because shownContent and content
     * dereference them without a null check.
     */
    static EntryDetailsActivity start(int position) throws Exception {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryDetailsActivity.class)
                .putExtra("entries_ids", IDS).putExtra("entry_position", position);
        final EntryDetailsActivity activity = Robolectric.buildActivity(EntryDetailsActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> pager(activity).getAdapter() != null && content(activity) != null);
        return activity;
    }

    static ViewPager pager(EntryDetailsActivity activity) {
        return (ViewPager) activity.findViewById(R.id.view_pager);
    }

    /** The WebView of the page on screen, or null before it exists. */
    static WebView content(EntryDetailsActivity activity) {
        // The current position is turned into an entry id through IDS; for example, current item 2
        // gives 1101.
        final long id = Long.parseLong(IDS[pager(activity).getCurrentItem()]);
        // The first top-level fragment is taken as the details fragment whose child manager holds
        // the page fragments.
        final Fragment details = activity.getSupportFragmentManager().getFragments().get(0);
        // Several ContentFragments can be present at once, so the match needs both the ARGS_ID of
        // the current entry and a created view.
        for (Fragment fragment : details.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ContentFragment && fragment.getArguments().getLong(ContentFragment.ARGS_ID) == id
                    && fragment.getView() != null) {
                return (WebView) fragment.getView().findViewById(R.id.entry_content);
            }
        }
        return null;
    }

    static String shownContent(EntryDetailsActivity activity) {
        // The Robolectric shadow keeps the last loadDataWithBaseURL call, and its data field is
        // the HTML handed to the WebView.
        return shadowOf(content(activity)).getLastLoadDataWithBaseURL().data;
    }

    static String value(String column, long id) {
        // read and starred live in the entry states table; every other column is read from the
        // entries table, both keyed by _id.
        final boolean state = column.equals("read") || column.equals("starred");
        final Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(state ? EntryStatesColumns.CONTENT_URI : EntriesColumns.CONTENT_URI,
                new String[]{column}, "_id = ?", new String[]{String.valueOf(id)}, null);
        cursor.moveToFirst();
        // The column comes back as text, so a 0/1 flag reads as "0" or "1" and a SQL NULL as null,
        // which ReadabilityTest relies on.
        final String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void pagesThroughTheListsEntriesMarkingTheShownOneRead() throws Exception {
        final EntryDetailsActivity activity = start(1);
        // Opening position 1 marks entry 1002 read, and the wait polls until the provider shows
        // "1".
        TestSupport.waitFor(() -> "1".equals(value("read", 1002)));
        assertTrue(shownContent(activity).contains("Content 1002"));

        pager(activity).setCurrentItem(2);
        TestSupport.waitFor(() -> "1".equals(value("read", 1101)));
        // The pager keeps the list's entries although they are read now.
        assertEquals(4, pager(activity).getAdapter().getCount());
        // Entry 1001 was never the current page, so it stays unread even though it neighbours the
        // opened one.
        assertEquals("0", value("read", 1001));
    }

    @Test
    public void theMenuMarksUnreadStarsAndShares() throws Exception {
        final EntryDetailsActivity activity = start(0);
        // Opening marks 1001 read first, so the unread item must flip it back to "0".
        TestSupport.waitFor(() -> "1".equals(value("read", 1001)));

        shadowOf(activity).clickMenuItem(R.id.menu_unread);
        TestSupport.waitFor(() -> "0".equals(value("read", 1001)));
        shadowOf(activity).clickMenuItem(R.id.menu_toggle_star);
        TestSupport.waitFor(() -> "1".equals(value("starred", 1001)));
        // Waits for the rebuilt options menu, whose star item then carries the unstar title.
        TestSupport.waitFor(() -> activity.getString(R.string.menu_unstar).equals(
                shadowOf(activity).getOptionsMenu().findItem(R.id.menu_toggle_star).getTitle().toString()));
        shadowOf(activity).clickMenuItem(R.id.menu_toggle_star);
        TestSupport.waitFor(() -> "0".equals(value("starred", 1001)));

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // Sharing starts a chooser, and the ACTION_SEND intent being checked sits inside its
        // EXTRA_INTENT.
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://127.0.0.1/entry/1001", share.getStringExtra(Intent.EXTRA_TEXT));

        ((View) content(activity).getParent()).findViewById(R.id.entry_title).performClick();
        assertEquals("http://127.0.0.1/entry/1001", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTouchShowsTheSystemBarsThatHideAgainAfterADelay() throws Exception {
        final EntryDetailsActivity activity = start(0);
        final View decor = activity.getWindow().getDecorView();
        // Masking with the fullscreen flag ignores any other visibility bits set at start.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        final long now = SystemClock.uptimeMillis();
        content(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // After one ACTION_DOWN, visibility is exactly SYSTEM_UI_FLAG_VISIBLE, meaning every
        // hiding flag is cleared.
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
        // Advancing the main looper four seconds runs the delayed hide, so its delay must not
        // exceed that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
