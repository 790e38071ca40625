/*
 * A ViewPager whose swiping can be turned off and on. When turned off, both touch hooks return
 * false, so the pager neither steals gestures from its pages nor pages itself. The flag is saved
 * with the pager's own state, so it survives recreation of the view hierarchy.
 */
package com.cyrinia.feedbinreader.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableableViewPager extends ViewPager {

    private static final String KEY_SUPER_STATE = "super_state";
    private static final String KEY_FLIP_ENABLE = "flip_enable";

    /**
     * Starts true, so the pager behaves like a plain ViewPager until setFlipEnable(false) is
     * called.
     */
    private boolean mFlipEnable = true;

    public DisableableViewPager(Context context) {
        super(context);
    }

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setFlipEnable(boolean flipable) {
        mFlipEnable = flipable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mFlipEnable) {
            // The parent may intercept and start a swipe only when flipping is on.
            return super.onInterceptTouchEvent(event);
        } else {
            //Do not intercept: events go to children
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFlipEnable) {
            return super.onTouchEvent(event);
        } else {
            //Do not handle paging events
            return false;
        }

    }

    /* Save and restore the flip state */

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The parent's state and the flag are wrapped together in one Bundle.
        // onRestoreInstanceState unwraps that same layout, so the two methods must stay in step.
        Bundle bundle = new Bundle(2);
        bundle.putParcelable(KEY_SUPER_STATE, superState);
        bundle.putBoolean(KEY_FLIP_ENABLE, mFlipEnable);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above. If the flag key is
        // absent, flipping defaults to on.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER_STATE));
        mFlipEnable = bundle.getBoolean(KEY_FLIP_ENABLE, true);
    }

}
