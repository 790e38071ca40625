/*
 * Exercises the login screen against a FeedbinServer started for each test from
 * TestSupport.DATA_FILE and stopped afterwards. logIn builds a fresh LoginActivity, fills in email
 * and password, and clicks connect. waitForMessage then polls until the message view shows a given
 * string resource. The tests cover a successful login with its account and sync setup, a wrong
 * password, form checks made before any request, the one-account limit, 503 and 500 answers from a
 * bare HttpServer on the same port, and the authenticator service answering addAccount with an
 * intent for LoginActivity.
 */
package com.cyrinia.feedbinreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrinia.feedbinreader.app.AuthenticatationService;
import com.cyrinia.feedbinreader.app.LoginFragment;
import com.cyrinia.feedbinreader.content.FeedbinContentProvider;
import com.cyrinia.feedbinreader.tools.UtilsEncryption;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.net.InetSocketAddress;
import java.net.URL;

import stubserver.FeedbinServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Can be null when a test has stopped it itself, which is why tearDown checks first.
     */
    private FeedbinServer mServer;
    /**
     * Replaced on every logIn, so later assertions always read the newest screen.
     */
    private LoginActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startFeedbinServer(FeedbinServer.fromFile(TestSupport.DATA_FILE));
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    private void logIn(String email, String password) {
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) mActivity.findViewById(R.id.email)).setText(email);
        ((EditText) mActivity.findViewById(R.id.password)).setText(password);
        mActivity.findViewById(R.id.connect).performClick();
    }

    private void waitForMessage(int id) throws Exception {
        final TextView message = (TextView) mActivity.findViewById(R.id.message);
        // Compares resolved text, since the view holds the string and not its resource id.
        TestSupport.waitFor(() -> message.getText().toString().equals(mActivity.getString(id)));
    }

    @Test
    public void goodCredentialsAddTheAccountTurnSyncOnAndFinish() throws Exception {
        logIn(TestSupport.EMAIL, TestSupport.PASSWORD);
        waitForMessage(R.string.account_successfully_added);
        // Finishing is awaited separately because the success message is shown before the activity
        // finishes.
        TestSupport.waitFor(() -> mActivity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        final Account account = shadowOf(mActivity).getResultIntent().getParcelableExtra("account");
        assertEquals(new Account(TestSupport.EMAIL, LoginFragment.ACCOUNT_TYPE), account);
        final String stored = AccountManager.get(mActivity).getPassword(account);
        // The stored password differs from the typed one, yet UtilsEncryption.decrypt restores it.
        assertNotEquals(TestSupport.PASSWORD, stored);
        assertEquals(TestSupport.PASSWORD, UtilsEncryption.decrypt(stored));
        final String authority = FeedbinContentProvider.AUTHORITY;
        // Sync is set up as syncable 1, automatic, and periodic every 3600 seconds, and the shadow
        // records exactly one immediate request.
        assertEquals(1, ContentResolver.getIsSyncable(account, authority));
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));
        assertEquals(3600L, ContentResolver.getPeriodicSyncs(account, authority).get(0).period);
        assertEquals(1, ShadowContentResolver.getStatus(account, authority).syncRequests);
    }

    @Test
    public void wrongPasswordIsUnauthorizedAndRetryBringsTheFormBack() throws Exception {
        logIn(TestSupport.EMAIL, "wrong");
        waitForMessage(R.string.unauthorized_account);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.retry).getVisibility());
        // A rejected password adds no account of this type.
        assertEquals(0, AccountManager.get(mActivity).getAccountsByType(LoginFragment.ACCOUNT_TYPE).length);

        mActivity.findViewById(R.id.retry).performClick();
        // Retry restores the form and hides the message again.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.email).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.message).getVisibility());
        mActivity.findViewById(R.id.site).performClick();
        assertEquals("https://feedbin.me", shadowOf(mActivity).getNextStartedActivity().getDataString());
        mActivity.findViewById(R.id.cancel).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void theFormChecksTheEmailThenThePasswordBeforeAnyRequest() {
        logIn("not-an-email", TestSupport.PASSWORD);
        // The email is checked first, and an invalid one stops the form with an error on that
        // field.
        assertEquals(mActivity.getString(R.string.login_error_email), ((EditText) mActivity.findViewById(R.id.email)).getError().toString());

        logIn(TestSupport.EMAIL, "");
        // The second logIn builds a new activity, so a null email error shows that this email
        // passed its check.
        assertNull(((EditText) mActivity.findViewById(R.id.email)).getError());
        assertEquals(mActivity.getString(R.string.login_error_password), ((EditText) mActivity.findViewById(R.id.password)).getError().toString());
        // The message view stays hidden, which shows no request was started.
        assertEquals(View.GONE, mActivity.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void anExistingAccountBlocksTheForm() {
        // Any existing account of this type is enough to block the form, whatever its name or
        // password.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account("other@example.com", LoginFragment.ACCOUNT_TYPE), "x", null);
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(mActivity.getString(R.string.account_limit), ((TextView) mActivity.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, mActivity.findViewById(R.id.connect).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.retry).getVisibility());
    }

    @Test
    public void anUnavailableServiceAndOtherFailuresShowTheirOwnMessage() throws Exception {
        // Stopping the server and nulling it keeps tearDown from stopping it twice; its port is
        // then reused so the app reaches the bare server.
        mServer.stop();
        mServer = null;
        final int port = new URL(System.getProperty("feedbin.base_url")).getPort();
        // A one-element array lets the handler lambda read a status the test changes later, first
        // 503 and then 500.
        final int[] status = {503};
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        try {
            logIn(TestSupport.EMAIL, TestSupport.PASSWORD);
            // 503 maps to the service-unavailable message, while 500 falls to the general
            // connection error.
            waitForMessage(R.string.service_unavaible);
            status[0] = 500;
            logIn(TestSupport.EMAIL, TestSupport.PASSWORD);
            waitForMessage(R.string.connection_error);
        } finally {
            // Stopping in finally frees the port even when a wait fails.
            server.stop(0);
        }
    }

    @Test
    public void addingAnAccountFromTheSystemOpensTheLoginScreen() throws Exception {
        // The authenticator's binder checks that its caller holds ACCOUNT_MANAGER, so the grant
        // lets addAccount run in the test process.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        final IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatationService.class).create().get().onBind(new Intent()));
        final Bundle[] result = new Bundle[1];
        // Only onResult stores anything, so an error or continuation would leave result[0] null.
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, LoginFragment.ACCOUNT_TYPE, null, null, new Bundle());

        // KEY_INTENT holds the intent the system would start to add the account.
        final Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }
}
