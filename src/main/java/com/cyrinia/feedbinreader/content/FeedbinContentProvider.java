/*
 * Serves a SQLite database of feeds, entries, entry_states and taggings through content URIs. Each
 * call matches its URI against a fixed set of paths: query turns the match into a table or join
 * expression, an optional GROUP BY and DISTINCT, while insert, update and delete accept only the
 * four base tables. After a write, observers of the written URI are told, and for most writes so
 * are all the joined view URIs, so cursors built on joins reload. applyBatch runs its operations
 * in one transaction with mNotifyUri cleared, so the individual writes skip their view
 * notifications, then notifies each distinct operation URI and the views once at the end.
 */
package com.cyrinia.feedbinreader.content;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.cyrinia.feedbinreader.provider.EntriesColumns;
import com.cyrinia.feedbinreader.provider.EntryStatesColumns;
import com.cyrinia.feedbinreader.provider.FeedsColumns;
import com.cyrinia.feedbinreader.provider.TaggingsColumns;
import com.cyrinia.feedbinreader.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FeedbinContentProvider extends ContentProvider {

    public static final String TAG = "FeedbinContentProvider";

    public static final String AUTHORITY = "com.cyrinia.feedbinreader.content.feedbin.db";

    /**
     * Match codes handed to UriMatcher; only their uniqueness matters, and each is used in the
     * switch statements below.
     */
    private static final int FEEDS = 0;
    private static final int ENTRIES = 1;
    private static final int ENTRY_STATES = 2;
    private static final int TAGGINGS = 3;
    private static final int FEEDS_ENTRIES_ENTRY_STATES = 4;
    private static final int FEEDS_TAGGINGS_ENTRIES_ENTRY_STATE = 5;
    private static final int FEEDS_UNREAD = 6;
    private static final int FEEDS_ALL = 7;
    private static final int FEEDS_WITH_TAG_UNREAD = 8;
    private static final int FEEDS_WITHOUT_TAG_UNREAD = 9;
    private static final int FEEDS_ALL_WITH_TAG_UNREAD = 10;
    private static final int FEEDS_ALL_WITHOUT_TAG_UNREAD = 11;
    private static final int FEEDS_TAGGINGS = 12;
    private static final int FEEDS_TAGGINGS_ENTRIES_ENTRY_STATES_GROUP_BY_FEEDS = 13;
    private static final int VIEW_ENTRIES_LIST = 14;
    private static final int ENTRY_STATES_DISTINCT = 15;

    /**
     * Queried by name with no join or grouping when a URI matches VIEW_ENTRIES_LIST; this class
     * never writes to it.
     */
    public static final String TABLE_NAME_VIEW_ENTRIES_LIST = "entries_list";

    /**
     * The paths after the authority must equal the addURI patterns below, since queries are
     * matched by those patterns and writes notify these URIs.
     */
    public static final Uri CONTENT_URI_FEEDS_ENTRIES_ENTRY_STATES = Uri.parse("content://" + AUTHORITY + "/feeds/entries/entry_states");
    public static final Uri CONTENT_URI_FEEDS_TAGGINGS_ENTRIES_ENTRY_STATES = Uri.parse("content://" + AUTHORITY + "/feeds/taggings/entries/entry_states");
    public static final Uri CONTENT_URI_FEEDS_UNREAD = Uri.parse("content://" + AUTHORITY + "/feeds/unread");
    public static final Uri CONTENT_URI_FEEDS_ALL = Uri.parse("content://" + AUTHORITY + "/feeds/all");
    public static final Uri CONTENT_URI_FEEDS_TAGGINGS_UNREAD = Uri.parse("content://" + AUTHORITY + "/feeds/tags/unread");
    public static final Uri CONTENT_URI_FEEDS_NO_TAGGINGS_UNREAD = Uri.parse("content://" + AUTHORITY + "/feeds/notags/unread");
    public static final Uri CONTENT_URI_FEEDS_ALL_TAGGINGS_UNREAD = Uri.parse("content://" + AUTHORITY + "/feeds/all/tags/unread");
    public static final Uri CONTENT_URI_FEEDS_ALL_NO_TAGGINGS_UNREAD = Uri.parse("content://" + AUTHORITY + "/feeds/all/notags/unread");
    public static final Uri CONTENT_URI_FEEDS_TAGGINGS = Uri.parse("content://" + AUTHORITY + "/feeds/taggings");
    public static final Uri CONTENT_URI_FEEDS_TAGGINGS_ENTRIES_ENTRY_STATES_GROUP_BY_FEEDS = Uri.parse("content://" + AUTHORITY + "/feeds/taggings/entries/entry_states/group/by/feeds");
    public static final Uri CONTENT_URI_VIEW_ENTRIES_LIST = Uri.parse("content://" + AUTHORITY + "/entries_list");
    public static final Uri CONTENT_URI_ENTRY_STATES_DISTINCT = Uri.parse("content://" + AUTHORITY + "/entry_states/distinct");

    private static final UriMatcher URI_MATCHER;
    static {
        // Only the exact paths below match; none uses a wildcard, so a URI with an id appended
        // (such as the one insert returns) gives NO_MATCH, and every method then throws
        // IllegalArgumentException.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "feeds", FEEDS);
        URI_MATCHER.addURI(AUTHORITY, "entries", ENTRIES);
        URI_MATCHER.addURI(AUTHORITY, "entry_states", ENTRY_STATES);
        URI_MATCHER.addURI(AUTHORITY, "taggings", TAGGINGS);
        URI_MATCHER.addURI(AUTHORITY, "feeds/entries/entry_states", FEEDS_ENTRIES_ENTRY_STATES);
        URI_MATCHER.addURI(AUTHORITY, "feeds/taggings/entries/entry_states", FEEDS_TAGGINGS_ENTRIES_ENTRY_STATE);
        URI_MATCHER.addURI(AUTHORITY, "feeds/unread", FEEDS_UNREAD);
        URI_MATCHER.addURI(AUTHORITY, "feeds/all", FEEDS_ALL);
        URI_MATCHER.addURI(AUTHORITY, "feeds/tags/unread", FEEDS_WITH_TAG_UNREAD);
        URI_MATCHER.addURI(AUTHORITY, "feeds/notags/unread", FEEDS_WITHOUT_TAG_UNREAD);
        URI_MATCHER.addURI(AUTHORITY, "feeds/all/tags/unread", FEEDS_ALL_WITH_TAG_UNREAD);
        URI_MATCHER.addURI(AUTHORITY, "feeds/all/notags/unread", FEEDS_ALL_WITHOUT_TAG_UNREAD);
        URI_MATCHER.addURI(AUTHORITY, "feeds/taggings", FEEDS_TAGGINGS);
        URI_MATCHER.addURI(AUTHORITY, "feeds/taggings/entries/entry_states/group/by/feeds", FEEDS_TAGGINGS_ENTRIES_ENTRY_STATES_GROUP_BY_FEEDS);
        URI_MATCHER.addURI(AUTHORITY, "entries_list", VIEW_ENTRIES_LIST);
        URI_MATCHER.addURI(AUTHORITY, "entry_states/distinct", ENTRY_STATES_DISTINCT);
    }

    /**
     * One row per feed and tagging pair; a feed with no tagging is left out.
     */
    private static final String INNER_JOIN_FEEDS_TAGGINGS =
            "feeds " +
            "INNER JOIN taggings " +
            "ON taggings.feed_id = feeds._id";


    /**
     * entry_states shares its _id with entries, so each entry joins its own state row; an entry
     * without a state row is dropped from the result.
     */
    public static final String INNER_JOIN_FEEDS_ENTRIES =
            "feeds " +
            "INNER JOIN entries " +
            "ON entries.feed_id = feeds._id " +
            "INNER JOIN entry_states " +
            "ON entry_states._id = entries._id";


    /**
     * A feed with two taggings and three entries yields six rows, each entry once per tag, so
     * aggregates over it depend on the GROUP BY chosen in query.
     */
    public static final String INNER_JOIN_FEEDS_TAGGINGS_ENTRIES =
            "feeds " +
            "INNER JOIN taggings " +
            "ON taggings.feed_id = feeds._id " +
            "INNER JOIN entries " +
            "ON entries.feed_id = feeds._id " +
            "INNER JOIN entry_states " +
            "ON entry_states._id = entries._id";


    /**
     * Keeps feeds that have no tagging, with NULL in every taggings column.
     */
    private static final String LEFT_OUTER_JOIN_FEEDS_TAGGINGS =
            "feeds " +
            "LEFT OUTER JOIN taggings " +
            "ON taggings.feed_id = feeds._id";


    /**
     * As above, but every feed row is also multiplied by its entries and their states; a feed with
     * no entries still drops out because those joins are inner.
     */
    private static final String LEFT_OUTER_JOIN_FEEDS_TAGGINGS_ENTRIES =
            "feeds " +
            "LEFT OUTER JOIN taggings " +
            "ON taggings.feed_id = feeds._id " +
            "INNER JOIN entries " +
            "ON entries.feed_id = feeds._id " +
            "INNER JOIN entry_states " +
            "ON entry_states._id = entries._id";


    /**
     * Read by insert, update and delete to decide whether to send view notifications; applyBatch
     * clears it for the length of the batch and restores it in its finally block.
     */
    private boolean mNotifyUri = true;

    private DatabaseHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String groupBy = null;
        String having = null;
        // having and limit stay null for every URI; limit is passed to the log but not to the
        // query.
        String limit = null;

        switch (URI_MATCHER.match(uri)) {
            case VIEW_ENTRIES_LIST: {
                qb.setTables(TABLE_NAME_VIEW_ENTRIES_LIST);
                break;
            }
            case FEEDS: {
                qb.setTables("feeds");
                break;
            }
            case ENTRIES: {
                qb.setTables("entries");
                break;
            }
            case ENTRY_STATES: {
                qb.setTables("entry_states");
                break;
            }
            // Same table as ENTRY_STATES, with SELECT DISTINCT over the caller's projection: a
            // single projected column holding 1, 1 and 0 comes back as two rows.
            case ENTRY_STATES_DISTINCT: {
                qb.setTables("entry_states");
                qb.setDistinct(true);
                break;
            }
            case TAGGINGS: {
                qb.setTables("taggings");
                break;
            }
            case FEEDS_TAGGINGS: {
                qb.setTables(INNER_JOIN_FEEDS_TAGGINGS);
                break;
            }
            case FEEDS_ENTRIES_ENTRY_STATES: {
                qb.setTables(INNER_JOIN_FEEDS_ENTRIES);
                break;
            }
            case FEEDS_TAGGINGS_ENTRIES_ENTRY_STATE: {
                qb.setTables(INNER_JOIN_FEEDS_TAGGINGS_ENTRIES);
                break;
            }
            // GROUP BY feeds._id folds each feed's joined entries into one row, so an aggregate
            // such as COUNT in the projection counts per feed; no read filter is added here, so
            // the caller's selection, applied before grouping, decides which entries are counted.
            case FEEDS_UNREAD: {
                qb.setTables(INNER_JOIN_FEEDS_ENTRIES);
                groupBy = "feeds._id";
                break;
            }
            // Without a join each feed already forms its own group, so the grouping only matters
            // to aggregates in the projection.
            case FEEDS_ALL: {
                qb.setTables("feeds");
                groupBy = "feeds._id";
                break;
            }
            // One row per tag name; a feed tagged twice contributes its entries to both groups.
            case FEEDS_WITH_TAG_UNREAD: {
                qb.setTables(INNER_JOIN_FEEDS_TAGGINGS_ENTRIES);
                groupBy = "taggings.name";
                break;
            }
            // Tagged and untagged feeds both appear, untagged ones with NULL taggings columns;
            // which of them are kept is up to the caller's selection.
            case FEEDS_WITHOUT_TAG_UNREAD: {
                qb.setTables(LEFT_OUTER_JOIN_FEEDS_TAGGINGS_ENTRIES);
                groupBy = "feeds._id";
                break;
            }
            case FEEDS_ALL_WITH_TAG_UNREAD: {
                // The caller's projection and selection refer to the alias t1
                qb.setTables("taggings t1");
                break;
            }
            // Like the previous case but without entries, so feeds that have no entries also
            // appear.
            case FEEDS_ALL_WITHOUT_TAG_UNREAD: {
                qb.setTables(LEFT_OUTER_JOIN_FEEDS_TAGGINGS);
                groupBy = "feeds._id";
                break;
            }
            case FEEDS_TAGGINGS_ENTRIES_ENTRY_STATES_GROUP_BY_FEEDS: {
                // Grouping by feed over the triple join: a feed with two tags and three entries
                // makes one group of six rows, so COUNT(*) there would give 6.
                qb.setTables(INNER_JOIN_FEEDS_TAGGINGS_ENTRIES);
                groupBy = "feeds._id";
                break;
            }
            // Reached for every URI not registered above, including row URIs with an id appended.
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        // Builds the SQL with the same pieces passed to qb.query, so the logged statement is the
        // one that runs.
        logQuery(qb, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
        // The cursor listens on this URI and its descendants, which is why the id-suffixed view
        // URIs notified by insert reach cursors opened on the plain view URIs.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String table;
        Uri contentUri;
        // All four matched cases set this, so view notifications depend only on mNotifyUri.
        boolean notifyFeedsEntries = false;

        switch (URI_MATCHER.match(uri)) {
            case FEEDS: {
                table = "feeds";
                contentUri = FeedsColumns.CONTENT_URI;
                notifyFeedsEntries = true;
                break;
            }
            case ENTRIES: {
                table = "entries";
                contentUri = EntriesColumns.CONTENT_URI;
                notifyFeedsEntries = true;
                break;
            }
            case ENTRY_STATES: {
                table = "entry_states";
                contentUri = EntryStatesColumns.CONTENT_URI;
                notifyFeedsEntries = true;
                break;
            }
            case TAGGINGS: {
                table = "taggings";
                contentUri = TaggingsColumns.CONTENT_URI;
                notifyFeedsEntries = true;
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        logInsert(table, null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that value is
        // appended below unchanged; an existing _id replaces the old row because of the ON
        // CONFLICT REPLACE keys in the schema.
        long id = db.insert(table, null, values);

        ContentResolver resolver = getContext().getContentResolver();
        // The table's CONTENT_URI with the new row id appended; it is notified even inside a
        // batch, since mNotifyUri is not checked for it.
        Uri rowUri = ContentUris.withAppendedId(contentUri, id);
        resolver.notifyChange(rowUri, null);

        // Each view URI is notified with the id appended; cursors opened on the plain view URI
        // still receive it because they observe descendants.
        if (mNotifyUri && notifyFeedsEntries) {
            resolver.notifyChange(ContentUris.withAppendedId(CONTENT_URI_FEEDS_ENTRIES_ENTRY_STATES, id), null);
            resolver.notifyChange(ContentUris.withAppendedId(CONTENT_URI_FEEDS_TAGGINGS_ENTRIES_ENTRY_STATES, id), null);
            resolver.notifyChange(ContentUris.withAppendedId(CONTENT_URI_VIEW_ENTRIES_LIST, id), null);
            resolver.notifyChange(ContentUris.withAppendedId(CONTENT_URI_FEEDS_UNREAD, id), null);
            resolver.notifyChange(ContentUris.withAppendedId(CONTENT_URI_FEEDS_ALL, id), null);
            resolver.notifyChange(ContentUris.withAppendedId(CONTENT_URI_FEEDS_TAGGINGS, id), null);
            resolver.notifyChange(ContentUris.withAppendedId(CONTENT_URI_FEEDS_NO_TAGGINGS_UNREAD, id), null);
            resolver.notifyChange(ContentUris.withAppendedId(CONTENT_URI_FEEDS_TAGGINGS_UNREAD, id), null);
            resolver.notifyChange(ContentUris.withAppendedId(CONTENT_URI_FEEDS_ALL_NO_TAGGINGS_UNREAD, id), null);
            resolver.notifyChange(ContentUris.withAppendedId(CONTENT_URI_FEEDS_ALL_TAGGINGS_UNREAD, id), null);
            resolver.notifyChange(ContentUris.withAppendedId(CONTENT_URI_FEEDS_TAGGINGS_ENTRIES_ENTRY_STATES_GROUP_BY_FEEDS, id), null);
        }

        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String table;

        // Only the four base tables can be deleted from; a null selection removes every row of the
        // table.
        switch (URI_MATCHER.match(uri)) {
            case FEEDS: {
                table = "feeds";
                break;
            }
            case ENTRIES: {
                table = "entries";
                break;
            }
            case ENTRY_STATES: {
                table = "entry_states";
                break;
            }
            case TAGGINGS: {
                table = "taggings";
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        logDelete(table, selection, selectionArgs);

        int count = db.delete(table, selection, selectionArgs);

        // The cascade can remove rows of every table, so the view URIs are notified as well.
        // Nothing is sent when no row matched.
        if (mNotifyUri && count > 0) {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(uri, null);
            notifyViews(resolver);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String table;
        // Stays false for feeds, so updating a feed notifies only the feeds URI and not the joined
        // views.
        boolean notifyFeedsEntries = false;

        switch (URI_MATCHER.match(uri)) {
            case FEEDS: {
                table = "feeds";
                break;
            }
            case ENTRIES: {
                table = "entries";
                notifyFeedsEntries = true;
                break;
            }
            case ENTRY_STATES: {
                table = "entry_states";
                notifyFeedsEntries = true;
                break;
            }
            case TAGGINGS: {
                table = "taggings";
                notifyFeedsEntries = true;
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        logUpdate(table, values, selection, selectionArgs);

        int count = db.update(table, values, selection, selectionArgs);

        // A zero count, when the selection matched nothing, sends no notification.
        if (mNotifyUri && count > 0) {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(uri, null);
            if (notifyFeedsEntries) {
                notifyViews(resolver);
            }
        }

        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Cleared before any operation runs so the insert, update and delete calls made by apply
        // skip their view notifications.
        mNotifyUri = false;
        ArrayList<Uri> uris = new ArrayList<>();
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // Opens the transaction in IMMEDIATE mode; the writes made through this provider use the
        // same helper's database and run inside it.
        db.beginTransactionNonExclusive();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                ContentProviderOperation operation = operations.get(i);
                // apply calls back into this provider's insert, update or delete and may resolve
                // back-references from the results of earlier operations.
                results[i] = operation.apply(this, results, i);
                Uri uri = operation.getUri();
                // Duplicates are compared with Uri.equals, so a batch of a hundred inserts into
                // one table collects that table's URI only once.
                if (!uris.contains(uri)) {
                    uris.add(uri);
                }
            }
            // If any operation throws, this is skipped, so endTransaction below rolls back every
            // operation of the batch.
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Runs on success and on failure alike, so the URIs collected before a failing
            // operation are still notified after the rollback.
            db.endTransaction();
            mNotifyUri = true;
            if (!uris.isEmpty()) {
                ContentResolver resolver = getContext().getContentResolver();
                for (Uri uri : uris) {
                    resolver.notifyChange(uri, null);
                }
                uris.clear();
                // Called whatever tables the batch touched, so a batch that only updates feeds
                // still refreshes every view.
                notifyViews(resolver);
            }
        }
    }

    /**
     * Notifies the joined and grouped view URIs, whose rows come from every table.
     */
    private static void notifyViews(ContentResolver resolver) {
        resolver.notifyChange(CONTENT_URI_FEEDS_UNREAD, null);
        resolver.notifyChange(CONTENT_URI_FEEDS_ALL, null);
        resolver.notifyChange(CONTENT_URI_FEEDS_ENTRIES_ENTRY_STATES, null);
        resolver.notifyChange(CONTENT_URI_FEEDS_TAGGINGS_ENTRIES_ENTRY_STATES, null);
        resolver.notifyChange(CONTENT_URI_VIEW_ENTRIES_LIST, null);
        resolver.notifyChange(CONTENT_URI_FEEDS_TAGGINGS, null);
        resolver.notifyChange(CONTENT_URI_FEEDS_NO_TAGGINGS_UNREAD, null);
        resolver.notifyChange(CONTENT_URI_FEEDS_TAGGINGS_UNREAD, null);
        resolver.notifyChange(CONTENT_URI_FEEDS_ALL_NO_TAGGINGS_UNREAD, null);
        resolver.notifyChange(CONTENT_URI_FEEDS_ALL_TAGGINGS_UNREAD, null);
        resolver.notifyChange(CONTENT_URI_FEEDS_TAGGINGS_ENTRIES_ENTRY_STATES_GROUP_BY_FEEDS, null);
    }

    /**
     * Returns the same helper's database that the provider methods use, so writes made through it
     * share their connection and transactions.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mDatabaseHelper.getWritableDatabase();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Also used by copyDB to locate the file and to name the copy.
         */
        private static final String DATABASE_NAME = "feedbin.db";
        /**
         * Raising this calls onUpgrade with the stored and new versions; only the step from 1 to 2
         * is handled there.
         */
        private static final int DATABASE_VERSION = 2;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every _id uses ON CONFLICT REPLACE, so inserting an existing id replaces the row
            // instead of failing. The cascades chain: deleting a feed removes its taggings and
            // entries, and removing an entry removes the entry_states row with the same _id, one
            // state per entry.
            db.execSQL("CREATE TABLE feeds (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, title TEXT NOT NULL, feed_url TEXT NOT NULL, site_url TEXT NOT NULL, created_at TEXT NOT NULL);");
            db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, feed_id INTEGER NOT NULL, title TEXT NOT NULL, url TEXT NOT NULL, author TEXT NOT NULL, content TEXT NOT NULL, summary TEXT NOT NULL, published TEXT NOT NULL, created_at TEXT NOT NULL, readability INTEGER DEFAULT 0, readability_content TEXT, FOREIGN KEY (feed_id) REFERENCES feeds(_id) ON DELETE CASCADE);");
            db.execSQL("CREATE TABLE entry_states (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, read INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, starred_updated_at TEXT NOT NULL, read_updated_at TEXT NOT NULL, FOREIGN KEY (_id) REFERENCES entries(_id) ON DELETE CASCADE);");
            db.execSQL("CREATE TABLE taggings (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, feed_id INTEGER NOT NULL, name TEXT NOT NULL, FOREIGN KEY (feed_id) REFERENCES feeds(_id) ON DELETE CASCADE);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "onUpgrade() oldVersion = " + oldVersion + " newVersion = " + newVersion);
            // Only the exact pair 1 to 2 is handled; any other pair leaves the schema as it was.
            // The two columns match the ones onCreate declares.
            if (newVersion == 2 && oldVersion == 1) {
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE entries ADD readability INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE entries ADD readability_content TEXT;");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            if (!db.isReadOnly()) {
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
        }
    }

    /**
     * Copies feedbin.db into the app's external files folder, where the user can reach it.
     */
    public static void copyDB(Activity activity) {
        final File output = new File(activity.getExternalFilesDir(null), DatabaseHelper.DATABASE_NAME);
        try {
            // Any failure, such as a missing source file or unavailable external storage, is
            // caught and logged, so the caller gets no signal that nothing was copied.
            FileUtils.copy(activity.getDatabasePath(DatabaseHelper.DATABASE_NAME), output);
            Log.d(TAG, "copyDB() " + output);
        } catch (Exception e) {
            Log.e(TAG, "copyDB() failed", e);
        }
    }

    /**
     * The limit argument is always null from query, so the logged SQL carries no LIMIT.
     */
    private static void logQuery(SQLiteQueryBuilder qb, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        Log.d(TAG, "query() " + qb.buildQuery(projection, selection, groupBy, having, sortOrder, limit));
        logSelectionArgs(selectionArgs);
    }

    private static void logInsert(String table, String nullColumnHack, ContentValues values) {
        Log.d(TAG, "insert() table = " + table + " nullColumnHack = " + nullColumnHack + " values = " + values);
    }

    private static void logDelete(String table, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete() table = " + table + " selection = " + selection);
        logSelectionArgs(selectionArgs);
    }

    private static void logUpdate(String table, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "update() table = " + table + " values = " + values + " selection = " + selection);
        logSelectionArgs(selectionArgs);
    }

    private static void logSelectionArgs(String[] selectionArgs) {
        // A null array is logged as the text null.
        Log.d(TAG, "selectionArgs = " + Arrays.toString(selectionArgs));
    }

}
