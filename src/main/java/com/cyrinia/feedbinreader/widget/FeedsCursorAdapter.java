/*
 * Binds a cursor of feeds and tags to list rows, showing the name, an unread count badge and an
 * icon chosen by row type. The layout is fixed per adapter by the drawer flag given at
 * construction. getType and getName let callers read a row by position, and they move the
 * adapter's cursor to do so.
 */
package com.cyrinia.feedbinreader.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrinia.feedbinreader.R;

public class FeedsCursorAdapter extends CursorAdapter {

    /**
     * These values are compared with cursor column 3, which says whether a row is a feed or a tag.
     */
    public static final String TYPE_FEED = "feed";
    public static final String TYPE_TAG = "tag";

    private final LayoutInflater mLayoutInflater;
    private final boolean mDrawerLayoutEnable;

    public FeedsCursorAdapter(Context context, Cursor c, boolean drawerLayoutEnable) {
        super(context, c, 0);
        mLayoutInflater = LayoutInflater.from(context);
        mDrawerLayoutEnable = drawerLayoutEnable;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // The flag is final, so every row of one adapter uses the same layout and recycled rows
        // always match it.
        final int viewResId = mDrawerLayoutEnable
                ? R.layout.row_feed_drawerlayout
                : R.layout.row_feed;
        View rowView = mLayoutInflater.inflate(viewResId, viewGroup, false);
        HolderObject holderObject = new HolderObject();
        holderObject.iconImageView =(ImageView) rowView.findViewById(R.id.icon);
        holderObject.titleTextView = (TextView) rowView.findViewById(R.id.title);
        holderObject.unreadTextView = (TextView) rowView.findViewById(R.id.count);
        rowView.setTag(holderObject);
        return rowView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        HolderObject holderObject = (HolderObject) view.getTag();

        holderObject.titleTextView.setText(cursor.getString(1));

        int unreadCount = cursor.getInt(2);
        holderObject.titleTextView.setTypeface(null, unreadCount > 0 ? Typeface.BOLD : Typeface.NORMAL);
        // A count of 0 or below hides the badge with GONE, so it takes no space; any positive
        // count shows its number and bolds the title.
        if (unreadCount > 0) {
            holderObject.unreadTextView.setText(String.valueOf(unreadCount));
            holderObject.unreadTextView.setVisibility(View.VISIBLE);
        } else {
            holderObject.unreadTextView.setVisibility(View.GONE);
        }
        // Only the exact value "tag" gets the collections icon; every other type gets the feed
        // icon. Column 3 must not be null here.
        if (cursor.getString(3).equals(TYPE_TAG))
            holderObject.iconImageView.setImageResource(R.drawable.ic_action_collections);
        else
            holderObject.iconImageView.setImageResource(R.drawable.ic_action_feed);
    }

    /**
     * Moves the shared cursor as a side effect, and the position must be a valid row.
     * CursorAdapter positions the cursor itself before each bind, so list binding is not affected.
     */
    public String getType(final int cursorPosition) {
        mCursor.moveToPosition(cursorPosition);
        return mCursor.getString(3);
    }

    /**
     * Returns column 1, the same name bindView shows in the row's title.
     */
    public String getName(final int cursorPosition) {
        mCursor.moveToPosition(cursorPosition);
        return mCursor.getString(1);
    }

    private static class HolderObject {
        ImageView iconImageView;
        TextView titleTextView;
        TextView unreadTextView;
    }
}
