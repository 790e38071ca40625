package com.cyrinia.feedbinreader;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.cyrinia.feedbinreader.app.EntryDetailsFragment;

/**
 * Hosts EntryDetailsFragment with the intent's extras as its arguments, and keeps the content in
 * immersive mode: a touch on the content shows the system bars, which hide again after a delay.
 */
public class EntryDetailsActivity extends FeedbinFragmentActivity {

    private static final long IMMERSIVE_MODE_DELAY = 3000L;

    private final Handler mHandler = new Handler();

    private final Runnable mHideSystemUIRunnable = new Runnable() {
        @Override
        public void run() {
            hideSystemUI();
        }
    };

    private final View.OnTouchListener mImmersiveModeOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showSystemUI();
            }
            // The touch still reaches the view (scrolling, links).
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            final EntryDetailsFragment fragment = EntryDetailsFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mHideSystemUIRunnable);
        super.onPause();
    }

    public void setImmersiveModeOnTouchListener(View view) {
        view.setOnTouchListener(mImmersiveModeOnTouchListener);
    }

    public void removeImmersiveModeOnTouchListener(View view) {
        view.setOnTouchListener(null);
    }

    public void hideSystemUI() {
        mHandler.removeCallbacks(mHideSystemUIRunnable);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        mHandler.removeCallbacks(mHideSystemUIRunnable);
        mHandler.postDelayed(mHideSystemUIRunnable, IMMERSIVE_MODE_DELAY);
    }
}
