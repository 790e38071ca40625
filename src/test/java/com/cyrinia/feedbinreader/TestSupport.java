/*
 * Helpers shared by the Robolectric tests. startFeedbinServer and startParserServer pick a port
 * once per run and publish the base URL in a system property that the app's clients and api read.
 * addAccount and sync reproduce what login and the system sync manager do, while the insert
 * helpers write provider rows directly. waitFor advances the main looper and sleeps in turns, so
 * loaders, observers and background threads can finish before a test asserts.
 */
package com.cyrinia.feedbinreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.cyrinia.feedbinreader.app.LoginFragment;
import com.cyrinia.feedbinreader.app.SyncService;
import com.cyrinia.feedbinreader.content.FeedbinContentProvider;
import com.cyrinia.feedbinreader.provider.EntriesColumns;
import com.cyrinia.feedbinreader.provider.EntryStatesColumns;
import com.cyrinia.feedbinreader.provider.FeedsColumns;
import com.cyrinia.feedbinreader.provider.TaggingsColumns;
import com.cyrinia.feedbinreader.tools.UtilsEncryption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.FeedbinServer;
import stubserver.ParserServer;

/** Shared test helpers: the stand-in servers, provider rows and waiting on the main looper. */
public final class TestSupport {

    /**
     * Credentials the seeded server accepts; addAccount stores them and api sends them.
     */
    public static final String EMAIL = "reader@example.com";
    public static final String PASSWORD = "secret";
    /**
     * Resolved against the working directory of the test run.
     */
    public static final File DATA_FILE = new File("stubs/feedbin-data.json");

    private TestSupport() {
    }

    /**
     * FeedbinClient reads its base URL once, so every server of the run takes the same port.
     */
    public static FeedbinServer startFeedbinServer(FeedbinServer server) throws IOException {
        // port returns the stored port on every later call, so a restarted server binds where the
        // client already points.
        server.start(port("feedbin.base_url", "http://127.0.0.1:%d/v2/"));
        return server;
    }

    public static ParserServer startParserServer() throws IOException {
        final ParserServer server = new ParserServer();
        server.start(port("readability.url", "http://127.0.0.1:%d/parser?token="));
        return server;
    }

    private static int port(String property, String format) throws IOException {
        if (System.getProperty(property) == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty(property, String.format(format, socket.getLocalPort()));
            }
        }
        // The greedy prefix makes the regex take the digits after the last colon that is followed
        // by digits and a slash.
        return Integer.parseInt(System.getProperty(property).replaceAll(".*:(\\d+)/.*", "$1"));
    }

    /** Calls the stand-in Feedbin API as another client of the same account would. */
    public static String api(String method, String endpoint, String body) throws IOException {
        // Endpoints are relative to the base URL, e.g. "unread_entries.json".
        final HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("feedbin.base_url") + endpoint).openConnection();
        connection.setRequestMethod(method);
        // HTTP Basic credentials, "email:password" in Base64.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((EMAIL + ":" + PASSWORD).getBytes("UTF-8")));
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next return the whole response body as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Adds the stand-in's account as LoginFragment does, password encrypted. */
    public static Account addAccount() {
        final Account account = new Account(EMAIL, LoginFragment.ACCOUNT_TYPE);
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, UtilsEncryption.encrypt(PASSWORD), null);
        return account;
    }

    /** Runs a sync the way the sync manager does, through SyncService's binder. */
    public static void sync(Account account) throws Exception {
        // Builds and creates the service as the system would, then wraps the binder it returns in
        // the ISyncAdapter interface.
        final ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));
        // One-element array so the anonymous callback can hand its result out.
        final SyncResult[] result = new SyncResult[1];
        // The adapter only takes requests from the system.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The sync finishes outside this call; onFinished records the result and waitFor below
        // polls until it arrives. Only completion is awaited; the SyncResult itself is not
        // inspected.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
            }
        }, FeedbinContentProvider.AUTHORITY, account, new Bundle());
        TestSupport.waitFor(() -> result[0] != null);
    }

    /** Runs the main looper until condition holds, for loaders and worker threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs 500 rounds, each advancing the looper clock 20 ms and sleeping 20 ms of real time,
        // so about ten seconds of sleep pass before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after idling, so callbacks posted to the main looper have already run.
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    public static void insertFeed(ContentResolver resolver, long id, String title) {
        final ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("feed_url", "http://127.0.0.1/" + id + "/feed");
        values.put("site_url", "http://127.0.0.1/" + id);
        values.put("created_at", "2026-12-01T00:00:00.000Z");
        resolver.insert(FeedsColumns.CONTENT_URI, values);
    }

    public static void insertTagging(ContentResolver resolver, long id, long feedId, String name) {
        final ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("feed_id", feedId);
        values.put("name", name);
        resolver.insert(TaggingsColumns.CONTENT_URI, values);
    }

    /**
     * Writes an entries row and an entry_states row under the same _id, since queries joining
     * entries with entry_states need both. created_at repeats published.
     */
    public static void insertEntry(ContentResolver resolver, long id, long feedId, String published, boolean read, boolean starred) {
        final ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("feed_id", feedId);
        values.put("title", "Entry " + id);
        values.put("url", "http://127.0.0.1/entry/" + id);
        values.put("author", "");
        values.put("content", "<p>Content " + id + "</p>");
        values.put("summary", "");
        values.put("published", published);
        values.put("created_at", published);
        resolver.insert(EntriesColumns.CONTENT_URI, values);
        final ContentValues state = new ContentValues();
        state.put("_id", id);
        state.put("read", read);
        state.put("starred", starred);
        state.put("read_updated_at", "null");
        state.put("starred_updated_at", "null");
        resolver.insert(EntryStatesColumns.CONTENT_URI, state);
    }

    /**
     * Two tagged feeds (10 and 11 under "Tech") and one untagged (12). Unread: 10 has two of its
     * three entries, 11 one of one, 12 one of two; entry 1003 and 1201 are starred.
     */
    public static void insertSampleData(ContentResolver resolver) {
        // Feeds go in first, before the taggings and entries that refer to them by feed_id.
        // Per-feed unread counts come out as 10=2, 11=1 and 12=1, giving Tech a total of 3.
        insertFeed(resolver, 10, "Alpha");
        insertFeed(resolver, 11, "Beta");
        insertFeed(resolver, 12, "Gamma");
        insertTagging(resolver, 1, 10, "Tech");
        insertTagging(resolver, 2, 11, "Tech");
        insertEntry(resolver, 1001, 10, "2026-12-10T08:00:00.000Z", false, false);
        insertEntry(resolver, 1002, 10, "2026-12-11T08:00:00.000Z", false, false);
        insertEntry(resolver, 1003, 10, "2026-12-12T08:00:00.000Z", true, true);
        insertEntry(resolver, 1101, 11, "2026-12-13T08:00:00.000Z", false, false);
        insertEntry(resolver, 1201, 12, "2026-12-14T08:00:00.000Z", true, true);
        insertEntry(resolver, 1202, 12, "2026-12-15T08:00:00.000Z", false, false);
    }
}
