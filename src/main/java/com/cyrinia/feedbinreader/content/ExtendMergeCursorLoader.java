package com.cyrinia.feedbinreader.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.cyrinia.feedbinreader.database.ExtendMergeCursor;

/**
 * Loader that runs several ContentResolver queries and merges their cursors into one
 * ExtendMergeCursor, loading again when that cursor reports a content change.
 */
public class ExtendMergeCursorLoader extends AsyncTaskLoader<ExtendMergeCursor> {

    ExtendMergeCursor mExtendMergeCursor;

    final Loader<ExtendMergeCursor>.ForceLoadContentObserver mObserver = new Loader.ForceLoadContentObserver();

    /**
     * Parallel arrays with one entry per query, indexed like mUris. Only mSelectionArgs may be
     * null as a whole. The others must be non-null and at least as long as mUris.
     */
    Uri[] mUris;
    String[][] mProjections;
    String[] mSelections;
    String[][] mSelectionArgs;
    String[] mSortOrders;

    /**
     * Creates an empty unspecified loader.  You must follow this with
     * calls to {@link #setUris(Uri[])}, {@link #setSelection(String[])}, etc
     * to specify the queries to perform.
     */
    public ExtendMergeCursorLoader(Context context) {
        super(context);
    }

    /**
     * Creates a fully-specified loader. Each array holds one entry per query; see
     * {@link ContentResolver#query(Uri, String[], String, String[], String)
     * ContentResolver.query()} for documentation on the meaning of the
     * parameters.  These will be passed as-is to that call.
     */
    public ExtendMergeCursorLoader(Context context, Uri[] uris, String[][] projections, String[] selections,
                             String[][] selectionArgs, String[] sortOrders) {
        super(context);
        mUris = uris;
        mProjections = projections;
        mSelections = selections;
        mSelectionArgs = selectionArgs;
        mSortOrders = sortOrders;
    }

    /* Runs on a worker thread */
    @Override
    public ExtendMergeCursor loadInBackground() {
        Cursor[] cs = new Cursor[mUris.length];
        ContentResolver cr = getContext().getContentResolver();
        for (int i = 0; i < mUris.length; i++) {
            // Query i uses entry i of every array.
            cs[i] = cr.query(mUris[i], mProjections[i], mSelections[i],
                    mSelectionArgs == null ? null : mSelectionArgs[i], mSortOrders[i]);
        }

        ExtendMergeCursor emc = new ExtendMergeCursor(cs);
        //Fill the Cursor
        if (emc != null) {

            // Forces the cursor to be filled here on the worker thread rather than lazily on the
            // UI thread.
            emc.getCount();

            /*Cursor.getCount() blocks until it has been fully read*/

            registerContentObserver(emc, mObserver);
        }

        return emc;
    }

    /**
     * Registers the observer that forces a new load when the cursor reports a content change.
     */
    void registerContentObserver(Cursor cursor, ContentObserver observer) {
        cursor.registerContentObserver(observer);
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(ExtendMergeCursor cursor) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // Cache the new cursor before delivering it. The previous cursor is closed only after
        // delivery, so the callbacks never hold a closed cursor. It is not closed at all when
        // onStartLoading redelivers the same instance.
        ExtendMergeCursor oldCursor = mExtendMergeCursor;
        mExtendMergeCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    /**
     * Starts an asynchronous load of the merged cursor data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     *
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        // A cached result is handed over at once. A fresh load starts only if content changed
        // while the loader was stopped or nothing is cached yet.
        if (mExtendMergeCursor != null) {
            deliverResult(mExtendMergeCursor);
        }
        if (takeContentChanged() || mExtendMergeCursor == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * A canceled load's cursor is never delivered, so it has to be closed here.
     */
    @Override
    public void onCanceled(ExtendMergeCursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Closing and clearing the cache makes the next start run a new load.
        if (mExtendMergeCursor != null && !mExtendMergeCursor.isClosed()) {
            mExtendMergeCursor.close();
        }
        mExtendMergeCursor = null;
    }

    public Uri[] getUris() {
        return mUris;
    }

    public void setUris(Uri[] uris) {
        mUris = uris;
    }

    public String[][] getProjection() {
        return mProjections;
    }

    public void setProjection(String[][] projections) {
        mProjections = projections;
    }

    public String[] getSelection() {
        return mSelections;
    }

    public void setSelection(String[] selection) {
        mSelections = selection;
    }

    public String[][] getSelectionArgs() {
        return mSelectionArgs;
    }

    public void setSelectionArgs(String[][] selectionArgs) {
        mSelectionArgs = selectionArgs;
    }

    public String[] getSortOrder() {
        return mSortOrders;
    }

    public void setSortOrder(String[] sortOrder) {
        mSortOrders = sortOrder;
    }

}
