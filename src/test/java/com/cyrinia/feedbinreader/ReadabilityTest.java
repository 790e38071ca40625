/*
 * Tests the readability menu item of the entry details screen. setUp starts the parser server
 * through TestSupport and a local HttpServer on a free port that serves one article page, inserts
 * the sample data, and points entry 1001's url at that page. tearDown stops both servers. The
 * tests reuse EntryDetailsActivityTest's static helpers to open the pager on 1001, toggle
 * readability, and read the shown HTML and stored columns.
 */
package com.cyrinia.feedbinreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.cyrinia.feedbinreader.provider.EntriesColumns;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import stubserver.ParserServer;

/** The details' readability item against the parser stand-in, which reads a page served here. */
@RunWith(RobolectricTestRunner.class)
public class ReadabilityTest {

    private ParserServer mParser;
    private HttpServer mSite;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        mParser = TestSupport.startParserServer();
        // Port 0 lets the system pick a free port, which setUp then reads back to build the
        // article address.
        mSite = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mSite.createContext("/article", exchange -> {
            // Each part of the page feeds one check: the nav text must be dropped, the heading
            // marks the article as shown, and the iframe must become a link.
            final byte[] page = ("<html><body><nav>Menu</nav><article><h1>Full text</h1><p>All of it.</p>"
                    + "<iframe src=\"http://www.youtube.com/embed/abc\"></iframe></article></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        mSite.start();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        TestSupport.insertSampleData(mResolver);
        setUrl(1001, "http://127.0.0.1:" + mSite.getAddress().getPort() + "/article");
    }

    @After
    public void tearDown() {
        mParser.stop();
        mSite.stop(0);
    }

    private void setUrl(long id, String url) {
        final ContentValues values = new ContentValues();
        values.put("url", url);
        // Writes the entries table directly through the resolver, before any activity reads the
        // row.
        mResolver.update(EntriesColumns.CONTENT_URI, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    @Test
    public void theReadabilityItemSwapsInTheCleanedArticleAndBack() throws Exception {
        final EntryDetailsActivity activity = EntryDetailsActivityTest.start(0);

        shadowOf(activity).clickMenuItem(R.id.menu_readability);
        TestSupport.waitFor(() -> EntryDetailsActivityTest.shownContent(activity).contains("Full text"));
        final String stored = EntryDetailsActivityTest.value("readability_content", 1001);
        // The cleaned text stored in readability_content lacks the navigation and turns the
        // embedded video into a plain watch link.
        assertFalse(stored.contains("Menu"));
        assertTrue(stored.contains("<a href=\"http://www.youtube.com/watch?v=abc\">"));
        assertEquals("1", EntryDetailsActivityTest.value("readability", 1001));

        // A second click switches back to the feed's own content and clears the readability flag.
        shadowOf(activity).clickMenuItem(R.id.menu_readability);
        TestSupport.waitFor(() -> EntryDetailsActivityTest.shownContent(activity).contains("Content 1001"));
        assertEquals("0", EntryDetailsActivityTest.value("readability", 1001));

        // The stored text is used again without the site.
        mSite.stop(0);
        shadowOf(activity).clickMenuItem(R.id.menu_readability);
        TestSupport.waitFor(() -> EntryDetailsActivityTest.shownContent(activity).contains("Full text"));
        // No toast appeared, so no fetch error was raised while the site was down.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageThatCannotBeFetchedShowsTheError() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the fetch fails.
        setUrl(1001, "http://127.0.0.1:1/missing");
        final EntryDetailsActivity activity = EntryDetailsActivityTest.start(0);
        shadowOf(activity).clickMenuItem(R.id.menu_readability);
        TestSupport.waitFor(() -> activity.getString(R.string.readability_error).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is stored on failure, and the column stays NULL.
        assertNull(EntryDetailsActivityTest.value("readability_content", 1001));
    }
}
