/*
 * Shows a TagFragment built from the launching intent's extras and, on Up or Back, finishes; if
 * this activity was the root of its task, it then starts the parent activity declared for it, so
 * leaving does not exit the app.
 */
package com.cyrinia.feedbinreader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.cyrinia.feedbinreader.app.TagFragment;

public class TagActivity extends FeedbinFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation: after a restore the fragment manager re-adds the saved fragment,
        // so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            final TagFragment fragment = TagFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                launchPreviousActivityIfNeeded();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        launchPreviousActivityIfNeeded();
    }

    private void launchPreviousActivityIfNeeded() {
        // True when nothing sits below this activity in its task, for example when it was opened
        // from outside the app.
        if (isTaskRoot()) {
            final Intent upIntent = NavUtils.getParentActivityIntent(this);
            startActivity(upIntent);
        }
    }
}
