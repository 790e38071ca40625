/*
 * Drives TagActivity for the "Tech" tag over the shared sample data. start inserts the rows,
 * launches the activity with the tag name and display mode in its intent, and polls until the list
 * adapter holds more than the header row. row renders one adapter position and reduces it to
 * "title:count". The tests compare those strings for the header total and each feed, then check
 * the intents started by clicks, by back and by the display-all menu item.
 */
package com.cyrinia.feedbinreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinia.feedbinreader.app.TagFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

    private TagActivity start(boolean displayAll) throws Exception {
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        TestSupport.insertSampleData(resolver);
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagActivity.class)
                .putExtra(TagFragment.ARGS_TAG_NAME, "Tech")
                .putExtra(TagFragment.ARGS_DISPLAY_ALL, displayAll);
        final ActivityController<TagActivity> controller = Robolectric.buildActivity(TagActivity.class, intent).setup();
        final ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        // A count above 1 means the header row and at least one feed row have loaded.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return controller.get();
    }

    private static String row(ListView list, int position) {
        final View view = list.getAdapter().getView(position, null, list);
        final TextView count = (TextView) view.findViewById(R.id.count);
        // A hidden count gives an empty suffix, as in "Beta:".
        return ((TextView) view.findViewById(R.id.title)).getText() + ":" + (count.getVisibility() == View.VISIBLE ? count.getText() : "");
    }

    @Test
    public void showsTheTagsFeedsWithUnreadCountsAndTheHeaderTotal() throws Exception {
        final TagActivity activity = start(false);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Tech:3 is Alpha's two unread entries plus Beta's one; Gamma carries no tagging. Waiting
        // for three children also makes sure getChildAt below returns a laid-out view.
        TestSupport.waitFor(() -> row(list, 0).equals("Tech:3") && list.getChildCount() == 3);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Alpha:2", row(list, 1));
        assertEquals("Beta:1", row(list, 2));

        // Position 1 is Alpha, whose feed id 10 travels in the started intent.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntriesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10L, started.getLongExtra("feed_id", 0));

        // As the task's root, back leads to the declared parent.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allFeedsModeKeepsFeedsWithoutUnreadEntries() throws Exception {
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Starts in unread-only mode, so the menu click below is what switches to all feeds.
        final TagActivity activity = start(false);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Feed Beta has its only entry read: it leaves the unread list, stays in the all list.
        com.cyrinia.feedbinreader.content.FeedbinContentProviderHelper.updateEntryReadState(resolver, 1101, true, "2026-12-15T09:00:00.000Z");
        // With 1101 read, Tech's total drops to 2 and Beta's row leaves, so only the header and
        // Alpha remain.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2 && row(list, 0).equals("Tech:2"));

        shadowOf(activity).clickMenuItem(R.id.menu_display_all_feeds);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Alpha:2", row(list, 1));
        // Beta is back, but with its zero count hidden.
        assertEquals("Beta:", row(list, 2));
    }

    @Test
    public void theHeaderChosenFromTheListOpensTheTagsEntries() throws Exception {
        final TagActivity activity = start(false);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Position 0 is the header row, which opens the tag's entries by name rather than by feed
        // id.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntriesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Tech", started.getStringExtra(TagFragment.ARGS_TAG_NAME));
    }
}
