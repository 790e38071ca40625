package com.cyrinia.feedbinreader.database;

import android.database.Cursor;
import android.database.MergeCursor;

/**
 * Shows the given cursors one after the other as one cursor. A content observer registered on it
 * is registered on every one of them.
 */
public class ExtendMergeCursor extends MergeCursor {

    public ExtendMergeCursor(Cursor[] cursors) {
        super(cursors);
    }
}
