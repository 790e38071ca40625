/*
 * Pages through the entries of a cursor, building a ContentFragment for each position from that
 * row's columns. Columns are read by position: 0 id, 1 title, 2 feed title, 3 content, 4 published
 * time, 5 read flag, 6 url, 7 site url, 8 starred flag, 9 readability flag, 10 readability
 * content. The query behind the cursor must keep that order. getItem and each item accessor move
 * the shared cursor to the requested row before reading, leaving it wherever the last call put it.
 */
package com.cyrinia.feedbinreader.app;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class ContentPagerAdapter extends FragmentStatePagerAdapter {


    private final Context mContext;
    private Cursor        mCursor;
    /**
     * One Time instance is reused by every getItem call for both parsing and formatting.
     */
    private final Time    mTime;
    private final boolean mFitImages;

    public ContentPagerAdapter(Fragment f, Cursor cursor, boolean fitImages) {
        super(f.getChildFragmentManager());
        mContext = f.getActivity().getBaseContext();
        mCursor  = cursor;
        mTime    = new Time();
        mFitImages = fitImages;
    }

    @Override
    public ContentFragment getItem(int position) {
        // time
        mCursor.moveToPosition(position);
        try {
            // Column 4 is expected in RFC 3339 form. On a format error a fixed fallback time is
            // shown instead, and the exception text, with the raw value and platform level, is
            // sent to the analytics tracker as non-fatal.
            mTime.parse3339(mCursor.getString(4));
        } catch (TimeFormatException e) {
            mTime.set(Time.EPOCH_JULIAN_DAY); // 1st January 1970
            mTime.hour = 0;
            mTime.minute = 0;
            mTime.second = 0;
            Tracker myTracker = EasyTracker.getTracker();
            myTracker.sendException("API : " + Build.VERSION.SDK_INT
            + " - mTime.parse3339(" + mCursor.getString(4) + ")\n"
            + e.getMessage(), false);
        }

        Bundle args = new Bundle(9);
        args.putBoolean(ContentFragment.ARGS_FIT_IMAGES, mFitImages);
        args.putLong(ContentFragment.ARGS_ID, mCursor.getLong(0));
        args.putString(ContentFragment.ARGS_TITLE, mCursor.getString(1));
        args.putString(ContentFragment.ARGS_FEED_TITLE, mCursor.getString(2));
        args.putString(ContentFragment.ARGS_PUBLISHED,
                DateUtils.formatDateTime(mContext, mTime.toMillis(true),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        // Only the value 1 counts as read; 0 or any other value gives false.
        args.putBoolean(ContentFragment.ARGS_READ, (mCursor.getInt(5) == 1));
        args.putString(ContentFragment.ARGS_URL, mCursor.getString(6));
        args.putString(ContentFragment.ARGS_SITE_URL, mCursor.getString(7));
        // readability off: original content, otherwise readability content
        if (mCursor.getInt(9) == 0) {
            args.putString(ContentFragment.ARGS_CONTENT, mCursor.getString(3));
        } else {
            args.putString(ContentFragment.ARGS_CONTENT, mCursor.getString(10));
        }

        return ContentFragment.newInstance(args);
    }

    @Override
    public int getCount() {
        return (mCursor != null) ? mCursor.getCount() : 0;
    }

    /**
     * Does nothing and returns null when the same cursor is passed again. Otherwise it installs
     * the new cursor, notifies the pager, and returns the old cursor without closing it, leaving
     * that to the caller.
     */
    public Cursor swapCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * idx must be within 0 to getCount() - 1. With no cursor this returns -1, and the accessors
     * below likewise return false or null.
     */
    public long getItemId(int idx) {
        long id = -1;
        if (mCursor != null) {
            mCursor.moveToPosition(idx);
            id = mCursor.getLong(0);
        }
        return id;
    }

    public boolean isItemRead(int idx) {
        boolean isRead = false;
        if (mCursor != null) {
            mCursor.moveToPosition(idx);
            isRead = (mCursor.getInt(5) == 1);
        }
        return isRead;
    }

    public boolean isItemStar(int idx) {
        boolean isStar = false;
        if (mCursor != null) {
            mCursor.moveToPosition(idx);
            isStar = (mCursor.getInt(8) == 1);
        }
        return isStar;
    }

    public String getItemUrl(int idx) {
        String url = null;
        if (mCursor != null) {
            mCursor.moveToPosition(idx);
            url = mCursor.getString(6);
        }
        return url;
    }

    public boolean isReadabilityEnable(int idx) {
        boolean readabilityEnable = false;
        if (mCursor != null) {
            mCursor.moveToPosition(idx);
            readabilityEnable = (mCursor.getInt(9) == 1);
        }
        return readabilityEnable;
    }

    public String getReadabilityContent(int idx) {
        String readabilityContent = null;
        if (mCursor != null) {
            mCursor.moveToPosition(idx);
            readabilityContent = mCursor.getString(10);
        }
        return readabilityContent;
    }

}
