package com.cyrinia.feedbinreader;

import android.os.Bundle;

import com.cyrinia.feedbinreader.app.EntriesFragment;

/**
 * Hosts EntriesFragment with the intent's extras as its arguments.
 */
public class EntriesActivity extends FeedbinFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            final EntriesFragment fragment = EntriesFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
