/*
 * Shows the feeds filed under one tag, with their unread counts, below a row for the tag as a
 * whole. Two cursor loaders feed it. One counts every unread entry for the tag and fills the tag
 * row. The other lists the feeds and is restarted when the menu switches between every feed of the
 * tag and only feeds with unread entries. That switch, mDisplayAll, starts from the arguments,
 * survives recreation through the saved state and is passed on when a row opens EntriesActivity:
 * the tag row for the whole tag, any other row for one feed. Ads are shown unless the arguments
 * turn them off.
 */
package com.cyrinia.feedbinreader.app;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.cyrinia.feedbinreader.EntriesActivity;
import com.cyrinia.feedbinreader.R;
import com.cyrinia.feedbinreader.content.FeedbinContentProvider;
import com.cyrinia.feedbinreader.tools.AdViewUtils;
import com.cyrinia.feedbinreader.widget.FeedsCursorAdapter;

public class TagFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "TagFragment";
    /**
     * ARGS_TAG_NAME and ARGS_DISPLAY_ALL also serve as loader argument keys and as the extras sent
     * to EntriesActivity.
     */
    public static final String ARGS_TAG_NAME = "tag_name";
    public static final String ARGS_TAG_ID = "tag_id";
    public static final String ARGS_DISPLAY_ALL = "display_all";
    public static final String ARGS_NO_ADS = "no_ads";

    /**
     * Built from the first feeds result and reused afterwards; null until then.
     */
    private FeedsCursorAdapter mFeedsCursorAdapter;
    /**
     * The tag's unread total is shown twice: in the list header and in the copy of that row inside
     * the empty view.
     */
    private TextView mTotalUnreadTagTextview;
    private TextView mTotalUnreadTagEmptyTextview;
    /**
     * Set only when ads are on; every use checks mNoAds first.
     */
    private AdView mAdView;

    /**
     * True lists every feed of the tag; false lists only feeds with unread entries.
     */
    private boolean mDisplayAll = false;
    private boolean mNoAds = false;

    public static TagFragment newInstance(final Bundle bundle) {
        // Arguments are required: onCreate and later methods read getArguments() without a null
        // check.
        final TagFragment fragment = new TagFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here because onCreateView picks its layout from it.
        mNoAds = getArguments().getBoolean(ARGS_NO_ADS, false);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the display toggle never appears.
        setHasOptionsMenu(true);
        final View view = inflater.inflate(mNoAds ? R.layout.fragment_feeds_no_ads : R.layout.fragment_feeds, container, false);


        //--header
        final ListView listView = (ListView) view.findViewById(android.R.id.list);

        // Uses the same row layout as a feed, filled in for the tag. As the list header it takes
        // position 0, which onListItemClick relies on.
        View header = inflater.inflate(R.layout.row_feed, listView, false);
        final ImageView icon = (ImageView) header.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_action_collections);
        final TextView titleTextview = (TextView) header.findViewById(R.id.title);
        titleTextview.setText(getArguments().getString(ARGS_TAG_NAME));
        titleTextview.setTypeface(null, Typeface.BOLD);
        mTotalUnreadTagTextview = (TextView) header.findViewById(R.id.count);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTagEntries(v, getArguments().getString(ARGS_TAG_NAME));
            }
        });
        listView.addHeaderView(header);

        //---empty
        final LinearLayout emptyView = (LinearLayout) view.findViewById(android.R.id.empty);
        // A second copy of the tag row goes at the top of the empty view, so the tag and its
        // unread total can still be reached when no feeds are listed.
        header = inflater.inflate(R.layout.row_feed, listView, false);
        final ImageView emptyIcon = (ImageView) header.findViewById(R.id.icon);
        emptyIcon.setImageResource(R.drawable.ic_action_collections);
        final TextView emptyTitleTextview = (TextView) header.findViewById(R.id.title);
        emptyTitleTextview.setText(getArguments().getString(ARGS_TAG_NAME));
        emptyTitleTextview.setTypeface(null, Typeface.BOLD);
        mTotalUnreadTagEmptyTextview = (TextView) header.findViewById(R.id.count);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTagEntries(v, getArguments().getString(ARGS_TAG_NAME));
            }
        });
        emptyView.addView(header, 0);

        if (!mNoAds) {
            mAdView = (AdView) view.findViewById(R.id.adView);
            AdViewUtils.init(mAdView);
        }

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle args = getArguments();

        // Saved state wins over the argument, so a mode the user picked survives rotation.
        if (savedInstanceState != null) {
            mDisplayAll = savedInstanceState.getBoolean(ARGS_DISPLAY_ALL, false);
        } else {
            mDisplayAll = args.getBoolean(ARGS_DISPLAY_ALL, false);
        }

        final LoaderManager loaderManager = getLoaderManager();

        // One bundle serves both loaders. The total loader is started with only the tag name, and
        // the flag is added afterwards for the feeds loader. The total query in onCreateLoader
        // reads only the tag name, so the flag does not affect it.
        final Bundle bundle = new Bundle(2);
        bundle.putString(ARGS_TAG_NAME, args.getString(ARGS_TAG_NAME));

        loaderManager.initLoader(R.id.loader_total_unread, bundle, this);

        bundle.putBoolean(ARGS_DISPLAY_ALL, mDisplayAll);

        loaderManager.initLoader(R.id.loader_feeds, bundle, this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(ARGS_DISPLAY_ALL, mDisplayAll);
    }

    @Override
    public void onResume() {
        super.onResume();

        // mAdView is null when ads are off, hence the checks here, in onPause and in onDestroy.
        if (!mNoAds) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        // Every pause starts the entry-state service, before the ad is paused.
        UpdateEntryStatesService.start(getActivity());

        if (!mNoAds) {
            mAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (!mNoAds) {
            mAdView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_feeds, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The item names the other mode: while all feeds show, it offers unread only, and the
        // reverse.
        final MenuItem displayAllFeedsItem = menu.findItem(R.id.menu_display_all_feeds);
        if (mDisplayAll) {
            displayAllFeedsItem.setTitle(R.string.menu_display_unread_feeds);
        } else {
            displayAllFeedsItem.setTitle(R.string.menu_display_all_feeds);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_display_all_feeds:
                // Clears the list and shows the loading text before the new query runs, so rows
                // from the old mode do not stay on screen meanwhile.
                setEmptyText(R.string.loading);
                if (mFeedsCursorAdapter != null) {
                    // only reset if adapter is already set
                    mFeedsCursorAdapter.swapCursor(null);
                }
                mDisplayAll = !mDisplayAll;
                final LoaderManager loaderManager = getLoaderManager();

                final Bundle bundle = new Bundle(2);
                bundle.putString(ARGS_TAG_NAME, getArguments().getString(ARGS_TAG_NAME));
                bundle.putBoolean(ARGS_DISPLAY_ALL, mDisplayAll);

                // Only the feeds loader is restarted, with the flipped flag; the tag total does
                // not depend on the mode.
                loaderManager.restartLoader(R.id.loader_feeds, bundle, this);
                return true;
        }
        // Any other item is left to other handlers.
        return false;
    }

    // Escapes double quotes so the name stays inside its double-quoted SQL literal
    private static String escapeTagName(final String name) {
        return name == null ? null : name.replace("\"", "\"\"");
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        final CursorLoader loader;

        if (id == R.id.loader_feeds) {
            final Uri uri;
            final String[] projection;
            final String where;

            // All feeds: each tagged feed appears once, with a subquery counting its entries whose
            // state has read = 0, so a feed with nothing unread still shows with 0.
            if (bundle.getBoolean(ARGS_DISPLAY_ALL, false)) {
                uri = FeedbinContentProvider.CONTENT_URI_FEEDS_TAGGINGS;
                projection = new String[]{"feeds._id", "feeds.title", "(SELECT count(entries._id) FROM entries LEFT OUTER JOIN entry_states ON entries._id = entry_states._id WHERE entries.feed_id = feeds._id AND entry_states.read = 0 ) as count", "\"feed\""};
                where = "taggings.name = \"" + escapeTagName(bundle.getString(ARGS_TAG_NAME)) + "\"";
            } else {
                // Unread only: rows are joined down to entry states and filtered to read = 0
                // before counting, so a feed with no unread entry has nothing to count and drops
                // out.
                uri = FeedbinContentProvider.CONTENT_URI_FEEDS_TAGGINGS_ENTRIES_ENTRY_STATES_GROUP_BY_FEEDS;
                projection = new String[]{"feeds._id", "feeds.title", "COUNT(entries._id) as count", "\"feed\""};
                where = "taggings.name = \"" + escapeTagName(bundle.getString(ARGS_TAG_NAME)) + "\" AND entry_states.read = 0";
            }

            // Most unread first, then by title: counts of 5, 2 and 2 put the 5 first and the two
            // 2s in title order.
            final String orderBy = "count DESC, feeds.title";

            loader = new CursorLoader(getActivity(), uri, projection, where, null, orderBy);
        } else {
            // Any other loader id is the tag total: one row with the number of unread entry states
            // under the tag.
            final String[] projection = new String[]{"COUNT(entry_states._id)"};
            final String where = "taggings.name = \"" + escapeTagName(bundle.getString(ARGS_TAG_NAME)) + "\" AND entry_states.read = 0";

            loader = new CursorLoader(getActivity(), FeedbinContentProvider.CONTENT_URI_FEEDS_TAGGINGS_UNREAD, projection, where, null, null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        if (loader.getId() == R.id.loader_feeds) {
            // The adapter is built from the first cursor and set on the list once; later cursors
            // are swapped into it.
            if (mFeedsCursorAdapter == null) {
                mFeedsCursorAdapter = new FeedsCursorAdapter(getActivity(), cursor, false);
                setListAdapter(mFeedsCursorAdapter);
            } else {
                mFeedsCursorAdapter.swapCursor(cursor);
            }

            if (mDisplayAll) {
                setEmptyText(R.string.empty_feeds_list);
            } else {
                setEmptyText(R.string.empty_unread_feeds_list);
            }
        } else {
            // A null or empty cursor counts as 0; otherwise the single COUNT column is read. Both
            // copies of the tag row get the value.
            int count = 0;
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            mTotalUnreadTagTextview.setText(String.valueOf(count));
            mTotalUnreadTagEmptyTextview.setText(String.valueOf(count));
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Takes the feeds cursor out of the adapter; for the total loader, the header count is
        // blanked.
        if (loader.getId() == R.id.loader_feeds) {
            mFeedsCursorAdapter.swapCursor(null);
        } else {
            mTotalUnreadTagTextview.setText("");
        }

    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Position 0 is the header added in onCreateView. Later positions are feeds, and their row
        // id is passed on as the feed id.
        if (position == 0) { // top
            final String feedTag = getArguments().getString(ARGS_TAG_NAME);
            showTagEntries(v, feedTag);
        } else {
            showEntries(v, id);
        }
    }

    public void setEmptyText(final int resId) {
        setEmptyText(getString(resId));
    }

    @Override
    public void setEmptyText(final CharSequence text) {
        // The empty view comes from this fragment's layout, so the text goes into its
        // R.id.empty_text child, which that layout must contain.
        final TextView emptyTextView = (TextView) getListView().getEmptyView().findViewById(R.id.empty_text);
        emptyTextView.setText(text);
    }

    private void showTagEntries(final View v, final String feedTag) {
        // Opens the entries of the whole tag, keeping the current display mode.
        final Intent intent = new Intent(getActivity(), EntriesActivity.class);
        intent.putExtra(ARGS_TAG_NAME, feedTag);
        intent.putExtra(ARGS_DISPLAY_ALL, mDisplayAll);
        // The startActivity overload that takes ActivityOptions exists only from Jelly Bean; older
        // versions start without the animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivityFromView(v, intent);
        } else {
            startActivity(intent);
        }
    }

    private void showEntries(final View v, final long feedId) {
        // Opens one feed's entries under the "feed_id" extra, with the current display mode.
        final Intent intent = new Intent(getActivity(), EntriesActivity.class);
        intent.putExtra("feed_id", feedId);
        intent.putExtra(ARGS_DISPLAY_ALL, mDisplayAll);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivityFromView(v, intent);
        } else {
            startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startActivityFromView(final View v, final Intent intent) {
        // The animation grows from a box one fifth of the view's size, placed two fifths in from
        // the left and top, which centres it. For a 500 by 100 view, widthFifth is 100 and
        // heightFifth is 20, so the box starts at (200, 40) and is 100 by 20.
        final int widthFifth = v.getWidth() / 5;
        final int heightFifth = v.getHeight() / 5;
        final Bundle opts = ActivityOptions.makeScaleUpAnimation(v, widthFifth * 2, heightFifth * 2, widthFifth, v.getHeight() / 5).toBundle();
        getActivity().startActivity(intent, opts);
    }
}
