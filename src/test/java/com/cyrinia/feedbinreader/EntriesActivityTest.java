package com.cyrinia.feedbinreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.cyrinia.feedbinreader.app.ContentPagerAdapter;
import com.cyrinia.feedbinreader.app.EntriesFragment;
import com.cyrinia.feedbinreader.app.UpdateEntryStatesService;
import com.cyrinia.feedbinreader.provider.EntryStatesColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EntriesActivityTest {

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        TestSupport.insertSampleData(mResolver);
    }

    private EntriesActivity start(Bundle extras) throws Exception {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntriesActivity.class).putExtras(extras);
        final EntriesActivity activity = Robolectric.buildActivity(EntriesActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> list(activity).getAdapter() != null);
        return activity;
    }

    private static ListView list(EntriesActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The entry ids the list shows, in order. */
    private static String ids(EntriesActivity activity) {
        final StringBuilder sb = new StringBuilder();
        final ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(sb.length() > 0 ? " " : "").append(list.getAdapter().getItemId(i));
        }
        return sb.toString();
    }

    private String state(long id) {
        final Cursor cursor = mResolver.query(EntryStatesColumns.CONTENT_URI, new String[]{"read", "starred"}, "_id = ?", new String[]{String.valueOf(id)}, null);
        cursor.moveToFirst();
        final String state = cursor.getInt(0) + "/" + cursor.getInt(1);
        cursor.close();
        return state;
    }

    private static Bundle extras(String key, Object value) {
        final Bundle extras = new Bundle();
        if (value instanceof Long) {
            extras.putLong(key, (Long) value);
        } else if (value instanceof String) {
            extras.putString(key, (String) value);
        } else {
            extras.putBoolean(key, (Boolean) value);
        }
        return extras;
    }

    @Test
    public void eachModeListsItsEntriesByDate() throws Exception {
        final EntriesActivity unread = start(extras("feed_id", 0L));
        assertEquals("1001 1002 1101 1202", ids(unread));
        shadowOf(unread).clickMenuItem(R.id.menu_display_all_entries);
        TestSupport.waitFor(() -> ids(unread).equals("1001 1002 1003 1101 1201 1202"));

        assertEquals("1003 1201", ids(start(extras("starred_only", true))));
        assertEquals("1001 1002 1101", ids(start(extras("tag_name", "Tech"))));
        assertEquals("1202", ids(start(extras("feed_id", 12L))));
        final Bundle allOfFeed = extras("feed_id", 10L);
        allOfFeed.putBoolean("display_all", true);
        assertEquals("1001 1002 1003", ids(start(allOfFeed)));
    }

    @Test
    public void theStarOfARowTogglesTheEntrysStar() throws Exception {
        final EntriesActivity activity = start(extras("starred_only", true));
        // A starred list has no menu items to hide when the drawer moves.
        ((EntriesFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).setDrawerOpened(true);
        final ListView list = list(activity);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.entry_star).performClick();
        TestSupport.waitFor(() -> ids(activity).equals("1201"));
        assertEquals("1/0", state(1003));
    }

    @Test
    public void markAllAsReadAsksFirstThenMarksTheTagsEntries() throws Exception {
        final EntriesActivity activity = start(extras("tag_name", "Tech"));
        shadowOf(activity).clickMenuItem(R.id.menu_mark_as_read);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.waitFor(() -> ids(activity).isEmpty());
        assertEquals("1/0", state(1101));
        assertEquals("0/0", state(1202));
        assertEquals(UpdateEntryStatesService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aRowOpensTheDetailsOnTheListsEntries() throws Exception {
        final EntriesActivity activity = start(extras("feed_id", 0L));
        final ListView list = list(activity);
        TestSupport.waitFor(() -> list.getChildCount() == 4);
        list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
        final Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertArrayEquals(new String[]{"1001", "1002", "1101", "1202"}, details.getStringArrayExtra("entries_ids"));
        assertEquals(2, details.getIntExtra("entry_position", -1));

        // After "Show all entries" the tapped entry opens, paging over the whole list.
        shadowOf(activity).clickMenuItem(R.id.menu_display_all_entries);
        TestSupport.waitFor(() -> ids(activity).equals("1001 1002 1003 1101 1201 1202") && list.getChildCount() > 3);
        list.performItemClick(list.getChildAt(3), 3, list.getAdapter().getItemId(3));

        final EntryDetailsActivity allDetails = Robolectric.buildActivity(EntryDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final ViewPager pager = (ViewPager) allDetails.findViewById(R.id.view_pager);
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(1101L, ((ContentPagerAdapter) pager.getAdapter()).getItemId(pager.getCurrentItem()));
    }
}
