/*
 * Checks FeedbinClient's paging and conditional requests against a FeedbinServer seeded with one
 * account, 150 entries and empty lists. The listener consumes each JSON array page and appends to
 * mCalls: "ok:count", with ":last" on the final page, or "not-modified". It also saves each
 * response's ETag and Last-Modified under the subscription preference keys. The second
 * getSubscriptions call relies on finding those saved values.
 */
package com.cyrinia.feedbinreader.api;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.util.JsonReader;

import com.cyrinia.feedbinreader.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubserver.FeedbinServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbinClientTest {

    private FeedbinServer mServer;
    private FeedbinClient mClient;
    private final StringBuilder mCalls = new StringBuilder();

    private final FeedbinClient.ResponseListener mListener = new FeedbinClient.ResponseListener() {
        @Override
        public void onResponseOk(JsonReader reader, String etag, String lastModified, boolean isLastPage) {
            try {
                int count = 0;
                // The array is consumed fully so the reader ends positioned after the page.
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.skipValue();
                    count++;
                }
                reader.endArray();
                mCalls.append("ok:").append(count).append(isLastPage ? ":last " : " ");
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putString("etag_subscriptions", etag).putString("last_modified_subscriptions", lastModified).commit();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onResponseNotModified(String etag, String lastModified) {
            mCalls.append("not-modified ");
        }
    };

    @Before
    public void setUp() throws Exception {
        final JSONArray entries = new JSONArray();
        // 150 entries is more than one page holds, so the client must follow a second page.
        for (int id = 1; id <= 150; id++) {
            entries.put(new JSONObject().put("id", id).put("feed_id", 1).put("title", "t").put("url", "u")
                    .put("author", "a").put("content", "c").put("summary", "s"));
        }
        mServer = TestSupport.startFeedbinServer(new FeedbinServer(new JSONObject()
                .put("accounts", new JSONArray().put(new JSONObject().put("email", TestSupport.EMAIL).put("password", TestSupport.PASSWORD)))
                .put("subscriptions", new JSONArray()).put("taggings", new JSONArray()).put("entries", entries)
                .put("unread_entries", new JSONArray()).put("starred_entries", new JSONArray())));
        mClient = new FeedbinClient(RuntimeEnvironment.getApplication(), TestSupport.EMAIL, TestSupport.PASSWORD, false);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void entriesComePageByPageFollowingTheLinksHeader() throws Exception {
        mClient.getEntries(true, "2000-01-01T00:00:00.000Z", mListener);
        // The 150 entries arrive as 100 then 50, and only the second page is flagged last.
        assertEquals("ok:100 ok:50:last ", mCalls.toString());
    }

    @Test
    public void storedValidatorsAreSentUnlessForced() throws Exception {
        mClient.getSubscriptions(false, mListener);
        mClient.getSubscriptions(false, mListener);
        mClient.getSubscriptions(true, mListener);
        // Call one returns the empty list and stores validators. Call two sends them and gets
        // not-modified. Call three, forced, ignores them and gets the full empty list again.
        assertEquals("ok:0:last not-modified ok:0:last ", mCalls.toString());
    }
}
