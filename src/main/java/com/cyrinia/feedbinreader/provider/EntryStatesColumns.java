package com.cyrinia.feedbinreader.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.cyrinia.feedbinreader.content.FeedbinContentProvider;

/**
 * The entry_states table of FeedbinContentProvider.
 */
public interface EntryStatesColumns extends BaseColumns {

    Uri CONTENT_URI = Uri.parse("content://" + FeedbinContentProvider.AUTHORITY + "/entry_states");
}
