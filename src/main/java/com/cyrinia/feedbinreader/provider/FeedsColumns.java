package com.cyrinia.feedbinreader.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.cyrinia.feedbinreader.content.FeedbinContentProvider;

/**
 * The feeds table of FeedbinContentProvider.
 */
public interface FeedsColumns extends BaseColumns {

    Uri CONTENT_URI = Uri.parse("content://" + FeedbinContentProvider.AUTHORITY + "/feeds");
}
