/*
 * Binds rows of an entry cursor to list items. Each row shows the title, the feed name, bold when
 * unread, a relative date and a star toggle. newView inflates a row and caches its child views in
 * a holder on the row's tag, and bindView fills them from fixed cursor columns. Tapping the star
 * reads the entry's ID and current state from a small tag object on the icon, then writes the
 * opposite starred state through the content provider helper on a new thread.
 */
package com.cyrinia.feedbinreader.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.cyrinia.feedbinreader.R;
import com.cyrinia.feedbinreader.content.FeedbinContentProviderHelper;

public class EntriesCursorAdapter extends CursorAdapter {

    /**
     * One Time object is reused by every bindView call. Each bind sets it, by parsing or by the
     * fallback, before reading it.
     */
    private final Time mTime;
    private final LayoutInflater mLayoutInflater;

    public EntriesCursorAdapter(Context context, Cursor c) {
        super(context, c, 0);
        mLayoutInflater = LayoutInflater.from(context);
        mTime = new Time();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View rowView = mLayoutInflater.inflate(R.layout.row_entry, viewGroup, false);
        HolderObject holderObject = new HolderObject();
        holderObject.entryStarImageview =(ImageView) rowView.findViewById(R.id.entry_star);
        holderObject.entryTitleTextview = (TextView) rowView.findViewById(R.id.entry_title);
        holderObject.feedTitleTextview = (TextView) rowView.findViewById(R.id.feed_title);
        holderObject.entryDateTextview = (TextView) rowView.findViewById(R.id.entry_date);
        // Storing the holder on the row's tag lets bindView reach the child views of recycled rows
        // without calling findViewById again.
        rowView.setTag(holderObject);
        return rowView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final HolderObject holderObject = (HolderObject) view.getTag();

        // Columns are read by position: 0 entry ID, 1 entry title, 2 feed title, 3 read flag, 4
        // RFC 3339 date, 5 starred flag. The query's projection must keep this order.
        holderObject.entryTitleTextview.setText(cursor.getString(1));
        holderObject.feedTitleTextview.setText(cursor.getString(2));
        // A read flag of 0 marks the entry unread, so its title is drawn bold; any other value
        // draws it normal.
        holderObject.entryTitleTextview.setTypeface(null, cursor.getInt(3) == 0 ? Typeface.BOLD : Typeface.NORMAL);
        try {
            mTime.parse3339(cursor.getString(4));
        } catch (TimeFormatException e) {
            //Date can't be parsed : Use default date
            mTime.set(Time.EPOCH_JULIAN_DAY); //1970/01/01
            //In order to store only the date, We clear the time part of this day
            mTime.hour = 0;
            mTime.minute = 0;
            mTime.second = 0;
            final Tracker myTracker = EasyTracker.getTracker();
            // Reports the raw date string and the API level as a non-fatal exception, so the
            // failing format can be seen, while the row still shows the fallback date.
            myTracker.sendException("API : " + Build.VERSION.SDK_INT + " - mTime.parse3339(" + mCursor.getString(4) + ")\n" + e.getMessage(), false);
        }
        // Dates less than a week old show as relative times such as "3 hours ago" at minute
        // resolution. Older dates show as an absolute date.
        final CharSequence relativeDate = DateUtils.getRelativeDateTimeString(mContext, mTime.toMillis(true), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        holderObject.entryDateTextview.setText(relativeDate);

        final boolean starred = (cursor.getInt(5) == 1);
        final long entryId = cursor.getLong(0);
        // The icon shows the action a tap will perform: a starred entry shows the unstar icon.
        holderObject.entryStarImageview.setImageResource(starred
                ? R.drawable.ic_action_unstar
                : R.drawable.ic_action_star);
        // A recycled row keeps its tag object, and only its fields are overwritten. This way the
        // click handler always sees the entry currently bound to this row.
        StarredTag starredTag = (StarredTag) holderObject.entryStarImageview.getTag();
        if (starredTag == null) {
            starredTag = new StarredTag();
        }
        starredTag.entryId = entryId;
        starredTag.starred = starred;
        holderObject.entryStarImageview.setTag(starredTag);
        holderObject.entryStarImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final StarredTag starredTag = (StarredTag) view.getTag();
                // The tag is read here, on the UI thread, because a rebind may change it before
                // the thread runs.
                final long clickedEntryId = starredTag.entryId;
                final boolean clickedStarred = starredTag.starred;
                new Thread(new Runnable() {
                    public void run() {
                        Time currentTime = new Time(Time.TIMEZONE_UTC);
                        currentTime.setToNow();
                        // Sends the inverse of the state read at click time, along with the
                        // current UTC time formatted as RFC 3339. The icon itself is not changed
                        // here.
                        FeedbinContentProviderHelper.starEntry(mContext.getContentResolver(),
                                clickedEntryId,
                                !clickedStarred,
                                currentTime.format3339(false));
                    }
                }).start();
            }
        });
    }

    private static class HolderObject {
        ImageView entryStarImageview;
        TextView entryTitleTextview;
        TextView feedTitleTextview;
        TextView entryDateTextview;
    }

    private static class StarredTag {
        long entryId;
        boolean starred;
    }
}
