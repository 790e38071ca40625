/*
 * Runs the two debug maintenance calls over the sample data and checks their effect on two
 * entries: 1001 has readability content set, and 1002 holds an embedded-video iframe.
 */
package com.cyrinia.feedbinreader.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.cyrinia.feedbinreader.TestSupport;
import com.cyrinia.feedbinreader.provider.EntriesColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbinContentProviderDebugTest {

    @Test
    public void debugToolsCleanEveryEntryAndForgetReadabilityContent() {
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        TestSupport.insertSampleData(resolver);
        FeedbinContentProviderHelper.setReadabilityContent(resolver, 1001, "<p>Readable</p>");
        final ContentValues values = new ContentValues();
        values.put("content", "<p>Video</p><iframe src=\"http://www.youtube.com/embed/abc\"></iframe><br>");
        resolver.update(EntriesColumns.CONTENT_URI, values, "_id = ?", new String[]{"1002"});

        // cleanAllEntries rewrites each entry's content; deleteAllReadabilityContent then clears
        // the readability flag and text.
        FeedbinContentProviderDebug.cleanAllEntries(resolver);
        FeedbinContentProviderDebug.deleteAllReadabilityContent(resolver);

        final Cursor cursor = resolver.query(EntriesColumns.CONTENT_URI, new String[]{"content", "readability", "readability_content"},
                "_id IN (?, ?)", new String[]{"1001", "1002"}, "_id");
        cursor.moveToFirst();
        // Plain content passes through unchanged, and the readability flag and text set above are
        // gone.
        assertEquals("<p>Content 1001</p>", cursor.getString(0));
        assertEquals(0, cursor.getInt(1));
        assertNull(cursor.getString(2));
        cursor.moveToNext();
        assertEquals("<p>Video</p><a href=\"http://www.youtube.com/watch?v=abc\"><img width=\"\" height=\"\" src=\"http://img.youtube.com/vi/abc/0.jpg\"></a>",
                cursor.getString(0).replaceAll("\\n\\s*", ""));
        cursor.close();
    }
}
