/*
 * Lists feed entries from the content provider, narrowed by tag, feed, read state or starred flag
 * according to the fragment's argument Bundle. onCreate reads the flags, onActivityCreated starts
 * the entries loader, and onCreateLoader turns the loader's Bundle into a SQL selection whose
 * cursor onLoadFinished hands to an EntriesCursorAdapter. The display-all flag lives in a field,
 * in the arguments Bundle and in saved state, and the menu toggle, updateEntries and setDisplayAll
 * each restart the same loader. Marking everything read goes through the base class's background
 * message handler. A click opens the details activity with the entry ids captured from the last
 * ViewCursorLoader.
 */
package com.cyrinia.feedbinreader.app;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.cyrinia.asynctaskfragment.AsyncTaskListFragment;
import com.cyrinia.feedbinreader.EntryDetailsActivity;
import com.cyrinia.feedbinreader.R;
import com.cyrinia.feedbinreader.content.FeedbinContentProvider;
import com.cyrinia.feedbinreader.content.FeedbinContentProviderHelper;
import com.cyrinia.feedbinreader.content.ViewCursorLoader;
import com.cyrinia.feedbinreader.tools.AdViewUtils;
import com.cyrinia.feedbinreader.widget.EntriesCursorAdapter;

public class EntriesFragment extends AsyncTaskListFragment
		implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = "EntriesFragment";

	public static final String ARGS_DISPLAY_ALL = "display_all";
	public static final String ARGS_FEED_ID = "feed_id";
	public static final String ARGS_TAG_NAME = "tag_name";
	public static final String ARGS_DRAWER_LAYOUT_ENABLE = "drawer_layout_enable";
	public static final String ARGS_NO_ADS = "no_ads";
	public static final String ARGS_STARRED_ONLY = "starred_only";

	public static final long ALL_ENTRIES = 0;

	/**
	 * The what code handled in handleMessageInBackground; msg.obj carries either a tag name String
	 * or a Long feed id.
	 */
	static final int MESSAGE_MARK_ALL_AS_READ = 0;

	/**
	 * True lists read and unread entries; false adds an unread-only condition unless the list is
	 * starred-only.
	 */
	private boolean mDisplayAll = false;
	private boolean mStarredOnly = false;
	private boolean mDrawerLayoutEnable = false;
	private boolean mNoAds = false;
	private boolean mDrawerOpened = false;

	private EntriesCursorAdapter mEntriesCursorAdapter;

	private String mTagName;
	private long mFeedId = 0;

	private AdView mAdView;
	private MenuItem mMarkAsReadMenuItem;
	/**
	 * Entry ids reported by the last ViewCursorLoader, or null after a plain CursorLoader load or
	 * a reset; passed to the details activity.
	 */
	private String[] mEntriesIds;

	public static EntriesFragment newInstance(Bundle arguments) {
		final EntriesFragment fragment = new EntriesFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle arguments = getArguments();
		mDrawerLayoutEnable = arguments.getBoolean(ARGS_DRAWER_LAYOUT_ENABLE, false);
		mNoAds = arguments.getBoolean(ARGS_NO_ADS, false);
		mStarredOnly = arguments.getBoolean(ARGS_STARRED_ONLY, false);

		// Saved state wins so a toggled value survives recreation; on a fresh start a starred-only
		// list is forced to display-all whatever its arguments say.
		if (savedInstanceState != null) {
			mDisplayAll = savedInstanceState.getBoolean(ARGS_DISPLAY_ALL, false);
		} else if (mStarredOnly) {
			mDisplayAll = true;
		} else {
			mDisplayAll = arguments.getBoolean(ARGS_DISPLAY_ALL, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		// mAdView stays null when mNoAds is set, so every ad call in the lifecycle methods is
		// guarded by the same flag.
		final View rootView = inflater.inflate(mNoAds ? R.layout.fragment_entries_no_ads : R.layout.fragment_entries, container, false);
		if (!mNoAds) {
			mAdView = (AdView) rootView.findViewById(R.id.adView);
			AdViewUtils.init(mAdView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Bundle arguments = getArguments();
		// The loader reads only its Bundle, so the restored or starred-forced flag is written back
		// into the arguments before the loader starts.
		arguments.putBoolean(ARGS_DISPLAY_ALL, mDisplayAll);
		getLoaderManager().initLoader(R.id.loader_entries, arguments, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ARGS_DISPLAY_ALL, mDisplayAll);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mNoAds) {
			mAdView.resume();
		}
	}

	@Override
	public void onPause() {
		// The entry-state update service is started on every pause, before the ad is paused.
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
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Starred-only lists inflate no menu, which leaves mMarkAsReadMenuItem null.
		if (!mStarredOnly) {
			inflater.inflate(R.menu.fragment_entries, menu);

			mMarkAsReadMenuItem = menu.findItem(R.id.menu_mark_as_read);

			// onPrepareOptionsMenu skips retitling in this same drawer case, so it only looks the
			// item up when the toggle is in use.
			if (mDrawerLayoutEnable) {
				final MenuItem menuDisplayAllEntries = menu.findItem(R.id.menu_display_all_entries);
				menuDisplayAllEntries.setVisible(false);
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (!mStarredOnly && !mDrawerLayoutEnable) {
			final MenuItem menuDisplayAllEntries = menu.findItem(R.id.menu_display_all_entries);
			// The title names the mode a tap switches to, not the current one.
			if (mDisplayAll) {
				menuDisplayAllEntries.setTitle(R.string.menu_display_unread_entries);
			} else {
				menuDisplayAllEntries.setTitle(R.string.menu_display_all_entries);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menu_mark_as_read:
				final ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance(this);
				dialogFragment.show(getFragmentManager(), "ConfirmDialogFragment");
				break;
			case R.id.menu_display_all_entries:
				// While the drawer is open the item is reported as unhandled, so the event is
				// passed on rather than toggling the list.
				if (mDrawerLayoutEnable && mDrawerOpened) {
					handled = false;
				} else {
					// The old cursor is dropped and loading text shown first so stale rows do not
					// stay visible while the restarted query runs.
					setEmptyText(R.string.loading);

					if (mEntriesCursorAdapter != null) {
						mEntriesCursorAdapter.swapCursor(null);
					}

					mDisplayAll = !mDisplayAll;

					final Bundle arguments = getArguments();
					arguments.putBoolean(ARGS_DISPLAY_ALL, mDisplayAll);
					getLoaderManager().restartLoader(R.id.loader_entries, arguments, this);
				}
				break;
			default:
				handled = false;
		}
		return handled;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Example: tag "news", unread only, feed 7 gives "taggings.name = ? AND entry_states.read
		// = ? AND entries.feed_id = ?" with args {"news", "0", "7"}.
		Uri entriesUri = FeedbinContentProvider.CONTENT_URI_FEEDS_ENTRIES_ENTRY_STATES;
		final String[] projection = {"entries._id", "entries.title", "feeds.title", "entry_states.read",
				"entries.published", "entry_states.starred"};
		String selection = null;
		String[] selectionArgs = null;

		// A tag takes precedence: when one is present the starred flag is not consulted.
		if (args.containsKey(ARGS_TAG_NAME)) {
			entriesUri = FeedbinContentProvider.CONTENT_URI_FEEDS_TAGGINGS_ENTRIES_ENTRY_STATES;
			mTagName = args.getString(ARGS_TAG_NAME);
			selection = "taggings.name = ?";
			if (!args.getBoolean(ARGS_DISPLAY_ALL, false)) {
				selection += " AND entry_states.read = ?";
				selectionArgs = new String[]{mTagName, "0"};
			} else {
				selectionArgs = new String[]{mTagName};
			}
		} else {
			mTagName = null;
			// Starred is checked before display-all, so a starred list includes read entries
			// whatever its display-all value.
			if (args.getBoolean(ARGS_STARRED_ONLY, false)) {
				selection = "entry_states.starred = ?";
				selectionArgs = new String[]{"1"};
			} else if (!args.getBoolean(ARGS_DISPLAY_ALL, false)) {
				selection = "entry_states.read = ?";
				selectionArgs = new String[]{"0"};
			}
		}

		mFeedId = args.getLong(ARGS_FEED_ID, 0);
		// A feed id of 0 or an absent key means no feed filter.
		if (mFeedId > 0) {
			if (TextUtils.isEmpty(selection)) {
				selection = "entries.feed_id = ?";
				selectionArgs = new String[]{String.valueOf(mFeedId)};
			} else {
				selection += " AND entries.feed_id = ?";
				// Whenever the selection is non-empty the branches above have also set
				// selectionArgs, so the array grows by one slot for the feed id.
				final String[] temp = new String[selectionArgs.length + 1];
				System.arraycopy(selectionArgs, 0, temp, 0, selectionArgs.length);
				temp[selectionArgs.length] = String.valueOf(mFeedId);
				selectionArgs = temp;
			}
		}

		final String sortOrder = "entries.published";

		// Tagged, unread-only or starred lists use ViewCursorLoader; only an untagged, unstarred
		// all-entries list uses a plain CursorLoader, after which mEntriesIds becomes null.
		if (args.containsKey(ARGS_TAG_NAME) || (!args.getBoolean(ARGS_DISPLAY_ALL, false) || args.getBoolean(ARGS_STARRED_ONLY, false))) {
			return new ViewCursorLoader(getActivity(), entriesUri, projection, selection, selectionArgs, sortOrder);
		} else {
			return new CursorLoader(getActivity(), entriesUri, projection, selection, selectionArgs, sortOrder);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader instanceof ViewCursorLoader) {
			mEntriesIds = ((ViewCursorLoader) loader).getEntriesIds();
		} else {
			mEntriesIds = null;
		}

		// The first load creates and attaches the adapter; later loads, including restarts, only
		// swap its cursor.
		if (mEntriesCursorAdapter == null) {
			mEntriesCursorAdapter = new EntriesCursorAdapter(getActivity(), data);
			setListAdapter(mEntriesCursorAdapter);
		} else {
			mEntriesCursorAdapter.swapCursor(data);
		}

		// The empty text is set after each load to match the mode, replacing the loading text set
		// by the menu toggle.
		if (mStarredOnly) {
			setEmptyText(R.string.empty_starred_entries_list);
		} else if (mDisplayAll) {
			setEmptyText(R.string.empty_entries_list);
		} else {
			setEmptyText(R.string.empty_unread_entries_list);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mEntriesIds = null;
		mEntriesCursorAdapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows with an id of 0 or below do not open details.
		if (id > 0) {
			showEntryDetails(v, position);
		}
	}

	@Override
	public void setEmptyText(CharSequence text) {
		// Relies on the list's empty view being a TextView.
		final TextView textView = (TextView) getListView().getEmptyView();
		textView.setText(text);
	}

	public void setEmptyText(int textId) {
		setEmptyText(getString(textId));
	}

	@Override
	public String getUniqueFragmentTag() {
		return TAG;
	}

	@Override
	public Object handleMessageInBackground(int what, Message msg) {
		switch (what) {
			case MESSAGE_MARK_ALL_AS_READ:
				// A String object selects the tag variant; anything else is cast to Long as a feed
				// id.
				if (msg.obj instanceof String) {
					markAllAsRead(msg.obj.toString());
				} else {
					markAllAsRead(((Long) msg.obj).longValue());
				}
				break;
		}
		return null;
	}

	@Override
	public void onPostHandleMessage(int what, Message msg) {
	}

	/**
	 * The current UTC time is formatted as RFC 3339 with a time part, and the update service is
	 * started only when at least one row changed.
	 */
	private void markAllAsRead(long feedId) {
		Time time = new Time(Time.TIMEZONE_UTC);
		time.setToNow();

		final Context context = getActivity().getBaseContext();
		int count = FeedbinContentProviderHelper.markAllEntriesAsRead(context.getContentResolver(), feedId, time.format3339(false));
		if (count > 0) {
			UpdateEntryStatesService.start(context);
		}
	}

	/**
	 * Same steps as the feed variant, but keyed by tag name.
	 */
	private void markAllAsRead(String tagName) {
		Time time = new Time(Time.TIMEZONE_UTC);
		time.setToNow();

		final Context context = getActivity().getBaseContext();
		int count = FeedbinContentProviderHelper.markAllEntriesAsRead(context.getContentResolver(), tagName, time.format3339(false));
		if (count > 0) {
			UpdateEntryStatesService.start(context);
		}
	}

	private void showEntryDetails(View view, int position) {
		final Intent intent = new Intent(getActivity(), EntryDetailsActivity.class);

		// The fragment's own arguments are reused as extras, so these puts also change them, and
		// ids left there by an earlier click go when the current list has none.
		final Bundle extras = getArguments();
		extras.putBoolean(ARGS_DISPLAY_ALL, mDisplayAll);
		if (mEntriesIds != null) {
			extras.putStringArray("entries_ids", mEntriesIds);
		} else {
			extras.remove("entries_ids");
		}
		extras.putBoolean(ARGS_STARRED_ONLY, mStarredOnly);
		// The clicked position travels with the ids so the details screen can locate the entry
		// within that list.
		extras.putInt("entry_position", position);

		intent.putExtras(extras);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			startActivityFromView(view, intent);
		} else {
			startActivity(intent);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void startActivityFromView(View view, Intent intent) {
		// Example: a 500×100 row gives left 100 and top 20, so the scale-up starts at (200, 40)
		// with a 100×20 size, the middle fifth of the row.
		final int left = view.getWidth() / 5;
		final int top = view.getHeight() / 5;
		ActivityOptions options =
				ActivityOptions.makeScaleUpAnimation(view, left * 2, top * 2, left, view.getHeight() / 5);
		getActivity().startActivity(intent, options.toBundle());
	}

	/**
	 * mFeedId and mTagName are not set here; onCreateLoader derives them again from the new
	 * arguments.
	 */
	public void updateEntries(Bundle arguments) {
		mStarredOnly = arguments.getBoolean(ARGS_STARRED_ONLY, false);
		mDisplayAll = arguments.getBoolean(ARGS_DISPLAY_ALL, false);
		getLoaderManager().restartLoader(R.id.loader_entries, arguments, this);
	}

	public void setDrawerOpened(boolean opened) {
		// Starred lists inflate no menu, and the menu may not be created yet.
		if (mMarkAsReadMenuItem != null) {
			mMarkAsReadMenuItem.setVisible(!mStarredOnly && !opened);
		}
		// Read by onOptionsItemSelected to let the display-all item pass through while the drawer
		// is open.
		mDrawerOpened = opened;
	}

	public void setDisplayAll(boolean displayAll) {
		mDisplayAll = displayAll;

		// This new Bundle carries no tag name, so after the restart onCreateLoader runs the
		// untagged branch and sets mTagName to null.
		final Bundle arguments = new Bundle(3);
		arguments.putBoolean(ARGS_DISPLAY_ALL, displayAll);
		arguments.putBoolean(ARGS_STARRED_ONLY, mStarredOnly);
		arguments.putLong(ARGS_FEED_ID, mFeedId);

		getLoaderManager().restartLoader(R.id.loader_entries, arguments, this);
	}

	/**
	 * Reflects the arguments of the most recent onCreateLoader call, not the original fragment
	 * arguments.
	 */
	public boolean hasTagName() {
		return !TextUtils.isEmpty(mTagName);
	}

	public String getTagName() {
		return mTagName;
	}

	public long getFeedId() {
		return mFeedId;
	}
}
