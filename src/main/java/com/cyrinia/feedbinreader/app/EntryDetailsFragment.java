/*
 * Shows feed entries one per page in a swipeable pager, marks each entry read when its page is
 * selected, and offers menu actions to star, mark unread, share, or switch to a readability view.
 * A CursorLoader built from the fragment arguments feeds a ContentPagerAdapter. Page selections
 * and menu actions put the entry's data in a Bundle and send it to a worker thread, where provider
 * helpers write the change. UI-side messages then show or hide a progress bar, lock or unlock page
 * flipping, and show an error toast. When the loader delivers a new cursor, the adapter swaps it
 * in and the visible page's content and menu items are refreshed. Menu items may not exist yet
 * when a page is first selected, so flags defer their update until the menu is built.
 */
package com.cyrinia.feedbinreader.app;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyrinia.asynctaskfragment.AsyncTaskFragment;
import com.cyrinia.feedbinreader.EntryDetailsActivity;
import com.cyrinia.feedbinreader.R;
import com.cyrinia.feedbinreader.api.ReadabilityClient;
import com.cyrinia.feedbinreader.content.FeedbinContentProvider;
import com.cyrinia.feedbinreader.content.FeedbinContentProviderHelper;
import com.cyrinia.feedbinreader.tools.HtmlCleaner;
import com.cyrinia.feedbinreader.view.DisableableViewPager;

/**
 * Loader callbacks come from the pager's cursor, and page-change callbacks mark entries read.
 * Inherited AsyncTaskFragment messaging splits the work into background writes and UI updates.
 */
public class EntryDetailsFragment extends AsyncTaskFragment implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {

	/**
	 * Also returned by getUniqueFragmentTag, so it serves as the key identifying this fragment to
	 * the async base class.
	 */
	public final static String TAG = EntryDetailsFragment.class.getSimpleName();

    /**
     * Keys written in onSaveInstanceState; onCreate and onCreateView must read them with the same
     * strings or the restored values fall back to defaults.
     */
    private static final String STATE_CURRENT_ITEM = "current_item";
    private static final String STATE_FIT_IMAGES = "fit_images";
    private static final String STATE_INDETERMINATE_PROGRESSBAR_VISIBLE = "indeterminat_progressbar_visible";

    private static final String MIME_TYPE_TEXT_PLAIN = "text/plain";

	/**
	 * Codes 0 to 3 are handled on the worker thread in handleMessageInBackground, and codes 4 to 7
	 * on the UI thread in onPostHandleMessage. The values must stay distinct because both switches
	 * share one numbering.
	 */
	private static final int MESSAGE_MARK_AS_READ = 0;
    private static final int MESSAGE_MARK_AS_UNREAD = 1;
    private static final int MESSAGE_TOGGLE_STAR = 2;
    private static final int MESSAGE_TOGGLE_READABILITY = 3;
    private static final int MESSAGE_SHOW_INDETERMINATE_PROGRESSBAR = 4;
    private static final int MESSAGE_HIDE_INDETERMINATE_PROGRESSBAR = 5;
    private static final int MESSAGE_DISABLE_VIEWPAGER_FLIP = 6;
    private static final int MESSAGE_SHOW_CROUTON_ERROR = 7;

    /**
     * Bundle keys that carry a snapshot of the current entry from the UI thread to the worker
     * thread.
     */
    private static final String DATA_ITEM_ID = "item_id";
    private static final String DATA_ITEM_URL = "item_url";
    private static final String DATA_ITEM_STARRED = "item_starred";
    private static final String DATA_ITEM_READABILITY = "item_readability";
    private static final String DATA_ITEM_READABILITY_CONTENT = "item_readability_content";

	/**
	 * Caller-supplied arguments: the page to open first and, optionally, a string array of entry
	 * ids that restricts the query to those entries.
	 */
	public final static String ARGS_ENTRY_POSITION = "entry_position";
	public final static String ARGS_ENTRIES_IDS = "entries_ids";

    private ContentPagerAdapter mContentPagerAdapter;

    private DisableableViewPager mViewPager;

    /**
     * Both stay null until onCreateOptionsMenu runs; the update methods check for null and set the
     * deferred flags instead.
     */
    private MenuItem mStarredMenuItem;
    private MenuItem mReadabilityMenuItem;
    private ProgressBar mIndeterminateProgressBar;

    /**
     * Reused by the background write helpers to stamp each change with the current UTC time.
     */
    private Time mTime;

	/**
	 * -1 means no saved page, so onLoadFinished falls back to the ARGS_ENTRY_POSITION argument.
	 */
	private int mLastItemPosition = -1;

    /**
     * Set when a page is selected before the menu exists; onCreateOptionsMenu applies the pending
     * state and clears the flag.
     */
    private boolean mMustUpdateStarredMenuItem = false;
    private boolean mMustUpdateReadabilityMenuItem = false;
    /**
     * Handed to the adapter when it is created, so a change after the first load does not reach
     * existing pages.
     */
    private boolean mFitImages = true;

	public EntryDetailsFragment() {
	}

	/**
	 * Attaches the bundle as the arguments; onActivityCreated later passes these arguments to the
	 * loader.
	 */
	public static EntryDetailsFragment newInstance(Bundle bundle) {
        EntryDetailsFragment contentFragment = new EntryDetailsFragment();
        contentFragment.setArguments(bundle);

        return contentFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mTime = new Time(Time.TIMEZONE_UTC);

		// A restored state wins over the preference, so the preference is read only on a fresh
		// creation. The restored page position is kept until the first cursor arrives.
		if (savedInstanceState != null) {
			mLastItemPosition = savedInstanceState.getInt(STATE_CURRENT_ITEM, -1);
            mFitImages = savedInstanceState.getBoolean(STATE_FIT_IMAGES);
		} else {
            mFitImages = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("fit_images", true);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.fragment_entry_details, container, false);

		mViewPager = (DisableableViewPager) view.findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(this);

        mIndeterminateProgressBar = (ProgressBar) view.findViewById(R.id.indeterminateProgressBar);
        // The flag is saved only while the bar is visible, so a missing key means the bar stays in
        // its layout default state.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_INDETERMINATE_PROGRESSBAR_VISIBLE, false)) {
            mIndeterminateProgressBar.setVisibility(View.VISIBLE);
        }

		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Create the loader
        getLoaderManager().initLoader(R.id.loader_entries_detail, getArguments(), this);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		// Read back into mLastItemPosition on recreation, so the reloaded pager returns to the
		// same entry.
		outState.putInt(STATE_CURRENT_ITEM, mViewPager.getCurrentItem());
        outState.putBoolean(STATE_FIT_IMAGES, mFitImages);
        if (mIndeterminateProgressBar.getVisibility() == View.VISIBLE) {
            outState.putBoolean(STATE_INDETERMINATE_PROGRESSBAR_VISIBLE, true);
        }
	}

	/**
	 * Starts the entry-state sync service on every pause, including pauses caused by configuration
	 * changes.
	 */
	@Override
	public void onPause() {
		// Sync items
        UpdateEntryStatesService.start(getActivity());

		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entry_details, menu);

		mStarredMenuItem = menu.findItem(R.id.menu_toggle_star);
        mReadabilityMenuItem = menu.findItem(R.id.menu_readability);

        // Only the "unstar" state needs applying here; otherwise the title and icon from the
        // inflated menu stay as they are.
        if (mMustUpdateStarredMenuItem) {
            if (mContentPagerAdapter != null && mContentPagerAdapter.isItemStar(mViewPager.getCurrentItem())) {
                mStarredMenuItem.setTitle(R.string.menu_unstar);
                mStarredMenuItem.setIcon(R.drawable.ic_action_unstar);
            }
            mMustUpdateStarredMenuItem = false;
        }

        // Same deferred pattern as the star item; the "disable readability" look is applied only
        // when the current page has readability on.
        if (mMustUpdateReadabilityMenuItem) {
            if (mContentPagerAdapter != null && mContentPagerAdapter.isReadabilityEnable(mViewPager.getCurrentItem())) {
                mReadabilityMenuItem.setTitle(R.string.menu_readability_disable);
                mReadabilityMenuItem.setIcon(R.drawable.ic_action_readability_enable);
            }
            mMustUpdateReadabilityMenuItem = false;
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case R.id.menu_toggle_star:
			{
                // Sends the current star state, and the worker negates it. For example, an entry
                // with starred true is written as starred false.
                int currentItem = mViewPager.getCurrentItem();
                Bundle data = new Bundle(2);
                data.putLong(DATA_ITEM_ID, mContentPagerAdapter.getItemId(currentItem));
                data.putBoolean(DATA_ITEM_STARRED, mContentPagerAdapter.isItemStar(currentItem));

                // The ContentResolver travels as the message object, so the worker does not need
                // the activity.
                sendMessageToWorkerThread(MESSAGE_TOGGLE_STAR, data, getActivity().getContentResolver());
			}
			return true;

            case R.id.menu_unread:
			{
                int currentItem = mViewPager.getCurrentItem();
                Bundle data = new Bundle(1);
                data.putLong(DATA_ITEM_ID, mContentPagerAdapter.getItemId(currentItem));

                sendMessageToWorkerThread(MESSAGE_MARK_AS_UNREAD, data, getActivity().getContentResolver());
			}
			return true;

            case R.id.menu_share:
			{
				int currentItem = mViewPager.getCurrentItem();
				String url = mContentPagerAdapter.getItemUrl(currentItem);

				// A null or empty URL makes the share action a silent no-op that still reports the
				// item as handled.
				if (!TextUtils.isEmpty(url)) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType(MIME_TYPE_TEXT_PLAIN);
					shareIntent.putExtra(Intent.EXTRA_TEXT, url);
					startActivity(Intent.createChooser(shareIntent, getString(R.string.intent_share_title)));
				}
			}
			return true;

            case R.id.menu_readability:
            {
                int currentItem = mViewPager.getCurrentItem();
                // Sends the current flag and any cached readability text so the worker can choose
                // between disabling, enabling from the cache, or fetching remotely.
                Bundle data = new Bundle(3);
                data.putLong(DATA_ITEM_ID, mContentPagerAdapter.getItemId(currentItem));
                data.putString(DATA_ITEM_URL, mContentPagerAdapter.getItemUrl(currentItem));
                data.putBoolean(DATA_ITEM_READABILITY, mContentPagerAdapter.isReadabilityEnable(currentItem));
                data.putString(DATA_ITEM_READABILITY_CONTENT, mContentPagerAdapter.getReadabilityContent(currentItem));

                EntryDetailsActivity activity = (EntryDetailsActivity) getActivity();
                sendMessageToWorkerThread(MESSAGE_TOGGLE_READABILITY, data, activity.getContentResolver());
                // Runs right after the request is queued, without waiting for the worker to
                // finish.
                activity.hideSystemUI();
            }
            return true;

			default:
				return false;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Column order defines the indexes used in onLoadFinished: 3 is content, 9 is the
		// readability flag and 10 is the readability content.
		final String[] projection = {
				"entries._id",
				"entries.title",
                "feeds.title",
				"entries.content",
				"entries.published",
                "entry_states.read",
				"entries.url",
                "feeds.site_url",
                "entry_states.starred",
                "entries.readability",
                "entries.readability_content"
		};

		String selection = null;
		String[] selectionArgs = null;

		// If we have the entry ids use it
		if (args.containsKey(ARGS_ENTRIES_IDS)) {
			selectionArgs = args.getStringArray(ARGS_ENTRIES_IDS);

			// Create the selection like "entries._id IN (?, ?, ?, ...)"
			StringBuilder entriesIdsSelection = new StringBuilder("entries._id IN (");
			for (int i = 0; i < selectionArgs.length; i++) {
				entriesIdsSelection.append("?, ");
			}
			entriesIdsSelection.setLength(entriesIdsSelection.length() - 2);
			entriesIdsSelection.append(")");

			selection = entriesIdsSelection.toString();
		} else {
			// Filtered by read if needed.
			if (!args.getBoolean("display_all", false)) {
				selection = "entry_states.read = ?";
				selectionArgs = new String[]{"0"};
			} else if (args.getBoolean("starred_only", false)) {
				selection = "entry_states.starred = ?";
				selectionArgs = new String[]{"1"};
			}

			// Filtered by feed if needed.
			long feedId = args.getLong("feed_id", 0);
			// A missing or zero feed id means no feed filter. Otherwise the feed condition is
			// joined with AND. For example, unread in feed 42 becomes "entry_states.read = ? AND
			// feed_id = ?" with args {"0", "42"}.
			if (feedId > 0) {
				if (TextUtils.isEmpty(selection)) {
					selection = "feed_id = ?";
					selectionArgs = new String[] {String.valueOf(feedId)};
				} else {
					selection += " AND feed_id = ?";
					String[] temp = new String[selectionArgs.length + 1];
					System.arraycopy(selectionArgs, 0, temp, 0, selectionArgs.length);
					temp[selectionArgs.length] = String.valueOf(feedId);
					selectionArgs = temp;
				}
			}
		}

		// Sort by date
		final String sortOrder = "entries.published";

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		return new CursorLoader(getActivity(),
				FeedbinContentProvider.CONTENT_URI_FEEDS_ENTRIES_ENTRY_STATES,
                projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The page is read before the adapter changes so the refresh below targets the entry the
		// user is viewing.
		int currentItem = mViewPager.getCurrentItem();

		// Create the ContentPagerAdapter if we don't have yet
		if (mContentPagerAdapter == null) {
			mContentPagerAdapter = new ContentPagerAdapter(this, data, mFitImages);
			mViewPager.setAdapter(mContentPagerAdapter);

            // Set the current item
            int position = mLastItemPosition > -1 ? mLastItemPosition : getArguments().getInt(ARGS_ENTRY_POSITION, 0);
            // Position 0 is handled by hand because the pager already sits on page 0, and
            // selecting the page it already shows reports no change. Without this call the first
            // entry would never be marked read or have its menu synced.
            mViewPager.setCurrentItem(position, false);
            if (position == 0) {
                onPageSelected(position);
            }
		} else {
			// Swap the content cursor
			mContentPagerAdapter.swapCursor(data);

            if (currentItem > -1) {
                // Move cursor and update the current entry
                data.moveToPosition(currentItem);
                // instantiateItem returns the page's existing fragment, so its content is updated
                // in place instead of recreating the page.
                ContentFragment contentFragment = (ContentFragment) mContentPagerAdapter.instantiateItem(mViewPager, currentItem);
                String content;
                // Column indexes follow the projection: 9 readability, 3 content, 10 readability content
                if (data.getInt(9) == 0) {
                    content = data.getString(3);
                } else {
                    content = data.getString(10);
                }
                contentFragment.updateContent(content);
                // Menu state is refreshed here too because a star or readability toggle only
                // reaches the UI through this reload.
                updateStarredMenuItem(currentItem);
                updateReadabilityMenuItem(currentItem);
            }
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// When the loader is being reset , clear the cursor from the adapter.
		// This will cause views to be emptied.
		mContentPagerAdapter.swapCursor(null);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Mark item as read
        long id = mContentPagerAdapter.getItemId(position);
		// Entries that are already read cause no write, so swiping back and forth does not queue
		// repeated updates.
		if (id > -1) {
            boolean read = mContentPagerAdapter.isItemRead(position);
            if (!read) {
                Bundle data = new Bundle(1);
                data.putLong(DATA_ITEM_ID, id);
                sendMessageToWorkerThread(MESSAGE_MARK_AS_READ, data, getActivity().getContentResolver());
            }
		}

		// Update the star menu item about the selected fragment
		updateStarredMenuItem(position);

        // Update the readability menu item about the selected fragment
        updateReadabilityMenuItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

    /**
     * Syncs the star menu item with the entry at this position, or defers the update if the menu
     * is not built yet.
     */
    private void updateStarredMenuItem(int position) {
        if (mStarredMenuItem != null) {
            if (mContentPagerAdapter.isItemStar(position)) {
                mStarredMenuItem.setTitle(R.string.menu_unstar);
                mStarredMenuItem.setIcon(R.drawable.ic_action_unstar);
            } else {
                mStarredMenuItem.setTitle(R.string.menu_star);
                mStarredMenuItem.setIcon(R.drawable.ic_action_star);
            }
        } else {
            // If the item is selected before the menu is created, flag the menu so it can be update after the creation.
            mMustUpdateStarredMenuItem = true;
        }
    }

    /**
     * Same as updateStarredMenuItem, but for the readability item's title and icon.
     */
    private void updateReadabilityMenuItem(int position) {
        if (mReadabilityMenuItem != null) {
            if (mContentPagerAdapter.isReadabilityEnable(position)) {
                mReadabilityMenuItem.setTitle(R.string.menu_readability_disable);
                mReadabilityMenuItem.setIcon(R.drawable.ic_action_readability_enable);
            } else {
                mReadabilityMenuItem.setTitle(R.string.menu_readability_enable);
                mReadabilityMenuItem.setIcon(R.drawable.ic_action_readability_disable);
            }
        } else {
            // If the item is selected before the menu is created, flag the menu so it can be update after the creation.
            mMustUpdateReadabilityMenuItem = true;
        }
    }

    @Override
    public String getUniqueFragmentTag() {
        return TAG;
    }

    @Override
    public Object handleMessageInBackground(int what, Message msg) {
        switch (what) {
            case MESSAGE_MARK_AS_READ: {
                Bundle data = msg.peekData();
                updateEntryReadState((ContentResolver) msg.obj, data.getLong(DATA_ITEM_ID), true);
                break;
            }

            case MESSAGE_MARK_AS_UNREAD: {
                Bundle data = msg.peekData();
                updateEntryReadState((ContentResolver) msg.obj, data.getLong(DATA_ITEM_ID), false);
                break;
            }

            case MESSAGE_TOGGLE_STAR: {
                Bundle data = msg.peekData();
                starEntry((ContentResolver) msg.obj, data.getLong(DATA_ITEM_ID), !data.getBoolean(DATA_ITEM_STARRED));
                break;
            }

            case MESSAGE_TOGGLE_READABILITY: {
                Bundle data = msg.peekData();
                toggleReadability((ContentResolver) msg.obj, data.getLong(DATA_ITEM_ID), data.getString(DATA_ITEM_URL), data.getBoolean(DATA_ITEM_READABILITY), data.getString(DATA_ITEM_READABILITY_CONTENT));
                break;
            }
        }
        return null;
    }

    /**
     * Three cases: if readability is on, it is turned off; if it is off with no cached text, the
     * text is fetched; if it is off with cached text, it is turned back on. Every path ends with a
     * hide-progress message so the bar and pager flipping recover.
     */
    private void toggleReadability(final ContentResolver contentResolver, final long entryId, String url, boolean readabilityEnable, final String readabilityContentLocal) {
        try {
            sendEmptyMessageToUiThread(MESSAGE_SHOW_INDETERMINATE_PROGRESSBAR);
            if (readabilityEnable) {
                FeedbinContentProviderHelper.disableReadability(contentResolver, entryId);
                sendEmptyMessageToUiThread(MESSAGE_HIDE_INDETERMINATE_PROGRESSBAR);
            } else if (TextUtils.isEmpty(readabilityContentLocal)) {
                // Flipping is locked only during the remote fetch so the user cannot leave the
                // page while its content is being replaced; the hide message unlocks it.
                sendEmptyMessageToUiThread(MESSAGE_DISABLE_VIEWPAGER_FLIP);
                ReadabilityClient.parse(entryId, url, new ReadabilityClient.ResponseListener() {
                    @Override
                    public void onReadabilityResponseOk(long entryId, String content) {
                        // The fetched HTML is cleaned before it is stored, so the cached text read
                        // later is already in display form.
                        String readabilityContentRemote = HtmlCleaner.cleanHtml(content, false);
                        FeedbinContentProviderHelper.setReadabilityContent(contentResolver, entryId, readabilityContentRemote);
                        sendEmptyMessageToUiThread(MESSAGE_HIDE_INDETERMINATE_PROGRESSBAR);
                    }

                    @Override
                    public void onReadabilityError(long entryId, int statusCode) {
                        sendEmptyMessageToUiThread(MESSAGE_HIDE_INDETERMINATE_PROGRESSBAR);
                        sendEmptyMessageToUiThread(MESSAGE_SHOW_CROUTON_ERROR);
                    }
                });
            } else {
                FeedbinContentProviderHelper.enableReadability(contentResolver, entryId);
                sendEmptyMessageToUiThread(MESSAGE_HIDE_INDETERMINATE_PROGRESSBAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendEmptyMessageToUiThread(MESSAGE_HIDE_INDETERMINATE_PROGRESSBAR);
            sendEmptyMessageToUiThread(MESSAGE_SHOW_CROUTON_ERROR);
        }
    }

    @Override
    public void onPostHandleMessage(int what, Message msg) {
        switch (what) {
            case MESSAGE_SHOW_INDETERMINATE_PROGRESSBAR:
                mIndeterminateProgressBar.setVisibility(View.VISIBLE);
                break;

            case MESSAGE_HIDE_INDETERMINATE_PROGRESSBAR:
                // Hiding the bar always re-enables flipping, which undoes the lock set by
                // MESSAGE_DISABLE_VIEWPAGER_FLIP.
                mIndeterminateProgressBar.setVisibility(View.GONE);
                mViewPager.setFlipEnable(true);
                break;

            case MESSAGE_DISABLE_VIEWPAGER_FLIP:
                mViewPager.setFlipEnable(false);
                break;

            case MESSAGE_SHOW_CROUTON_ERROR:
                Toast.makeText(getActivity(), R.string.readability_error, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Stamps the change with the current time as an RFC 3339 string in UTC, reusing the shared
     * mTime instance.
     */
    private void updateEntryReadState(ContentResolver contentResolver, long entryId, boolean read) {
        mTime.setToNow();
        FeedbinContentProviderHelper.updateEntryReadState(contentResolver, entryId, read, mTime.format3339(false));
    }

    /**
     * Writes the given star value, which is already negated by the caller, together with an RFC
     * 3339 UTC timestamp.
     */
    private void starEntry(ContentResolver contentResolver, long entryId, boolean star) {
        mTime.setToNow();
        FeedbinContentProviderHelper.starEntry(contentResolver, entryId, star, mTime.format3339(false));
    }
}
