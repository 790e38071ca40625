package com.cyrinia.feedbinreader.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * CursorLoader that also keeps the ids (column 0) of the rows it loaded, in cursor order, so that
 * another screen can show the same entries.
 */
public class ViewCursorLoader extends CursorLoader {

    private volatile String[] mEntriesIds;

    public ViewCursorLoader(Context context, Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /* Runs on a worker thread */
    @Override
    public Cursor loadInBackground() {
        final Cursor cursor = super.loadInBackground();
        if (cursor != null) {
            final String[] ids = new String[cursor.getCount()];
            while (cursor.moveToNext()) {
                ids[cursor.getPosition()] = cursor.getString(0);
            }
            cursor.moveToPosition(-1);
            mEntriesIds = ids;
        }
        return cursor;
    }

    public String[] getEntriesIds() {
        return mEntriesIds;
    }
}
