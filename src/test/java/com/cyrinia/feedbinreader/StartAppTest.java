/*
 * Runs in native graphics mode so the window can be drawn into a real bitmap. The single test
 * chains the screens by hand. It takes the login intent that MainActivity starts for a result and
 * builds LoginActivity from it. After the login finishes, it hands the result back to MainActivity
 * and runs the sync through TestSupport.sync. It then polls the list until it matches the counts
 * from the server's data file.
 */
package com.cyrinia.feedbinreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinia.feedbinreader.app.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.FeedbinServer;

/**
 * The app as a new user starts it: the launcher, the login screen against the Feedbin stand-in
 * (stubs/feedbin-data.json), the sync the login asks for, then the feeds list. It writes
 * target/start-screen.png and prints the rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    /** Each row on screen as its title and, when shown, its count. */
    private static String shown(ListView list) {
        // Reads only the child views laid out on screen, unlike MainActivityTest, which renders
        // every adapter row.
        final StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            final TextView count = (TextView) row.findViewById(R.id.count);
            shown.append(((TextView) row.findViewById(R.id.title)).getText())
                    .append(count.getVisibility() == View.VISIBLE ? " (" + count.getText() + ")" : "").append('\n');
        }
        return shown.toString();
    }

    @Test
    public void startLogsInSyncsAndListsTagsAndFeedsWithTheirCounts() throws Exception {
        final FeedbinServer server = TestSupport.startFeedbinServer(FeedbinServer.fromFile(TestSupport.DATA_FILE));
        try {
            final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // With no account, MainActivity starts login for a result, and this intent both builds
            // LoginActivity and routes its result back.
            final Intent loginIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
            assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

            final Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
            ((EditText) login.findViewById(R.id.email)).setText(TestSupport.EMAIL);
            ((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
            login.findViewById(R.id.connect).performClick();
            TestSupport.waitFor(login::isFinishing);
            // The two activities are built separately, so the result code and intent are passed to
            // MainActivity by hand.
            shadowOf(main.get()).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

            // The login only requests a sync, while TestSupport.sync runs it for the account the
            // login added.
            TestSupport.sync(new Account(TestSupport.EMAIL, LoginFragment.ACCOUNT_TYPE));
            final ListView list = (ListView) main.get().findViewById(android.R.id.list);
            // These counts come from the server's data file, not from the sample data other tests
            // insert.
            final String expected = "All items (4)\nStarred items (1)\nTech (3)\nCooking Daily (1)\n";
            TestSupport.waitFor(() -> shown(list).equals(expected));
            System.out.print("First screen:\n" + shown(list));

            final View decor = main.get().getWindow().getDecorView();
            // Sized from the decor view after setup laid it out; the quality argument to compress
            // has no effect on PNG output.
            final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            // Stopping in finally frees the server's port even when a step fails.
            server.stop();
        }
    }
}
