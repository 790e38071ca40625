/*
 * Lets the user sign in to a Feedbin account and registers it with the Android AccountManager. The
 * connect button checks the form on the UI thread, then hands the email and password to a worker
 * thread through AsyncTaskFragment messages. On that thread handleMessageInBackground checks the
 * credentials with FeedbinClient and, on success, adds the account and sets up its syncing.
 * Results come back as UI-thread messages, which onPostHandleMessage turns into a status text
 * through showMessage. A last delayed message ends the activity with the account as its result.
 * The status string on screen is kept in mCurrentMessage so it survives recreation.
 */
package com.cyrinia.feedbinreader.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.http.HttpStatus;

import com.cyrinia.asynctaskfragment.AsyncTaskFragment;
import com.cyrinia.feedbinreader.R;
import com.cyrinia.feedbinreader.api.FeedbinClient;
import com.cyrinia.feedbinreader.tools.UtilsEncryption;

public class LoginFragment extends AsyncTaskFragment {

    private static final String TAG 					= "LoginFragment";

    /**
     * UpdateEntryStatesService looks accounts up by this type; here it is used to find an existing
     * account and to create the new one.
     */
    public static final String ACCOUNT_TYPE = "com.cyrinia.feedbin.me";

    private static final String STATE_CURRENT_MESSAGE = "current_message";

    /**
     * Sent to the worker thread to check the credentials; the other codes come back on the UI
     * thread.
     */
    private static final int MESSAGE_ADD_ACCOUNT 		= 0;
    private static final int MESSAGE_ADD_ACCOUNT_DONE 	= 1;
    private static final int MESSAGE_UNAUTHORIZED_ACCOUNT 	= 2;
    private static final int MESSAGE_SERVICE_UNAVAILABLE  	= 3;
    private static final int MESSAGE_CONNECTION_ERROR 		= 4;

    private static final String DATA_EMAIL = "email";
    private static final String DATA_PASSWORD = "password";

    /**
     * Content authority that the new account is made syncable for and scheduled against.
     */
    private static final String SYNC_AUTHORITY = "com.cyrinia.feedbinreader.content.feedbin.db";

    private TextView mMessageTextView;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private View mCancelButton;
    private View mConnectButton;
    private View mRetryButton;

    /**
     * String resource id of the status message on screen, or -1 while the form is showing.
     */
    private int mCurrentMessage = -1;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_login, container, false);

        mMessageTextView = (TextView) view.findViewById(R.id.message);
        mEmailEditText = (EditText) view.findViewById(R.id.email);
        mPasswordEditText = (EditText) view.findViewById(R.id.password);
        mCancelButton = view.findViewById(R.id.cancel);
        mConnectButton = view.findViewById(R.id.connect);
        mRetryButton = view.findViewById(R.id.retry);

        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().finish();
            }
        });

        mConnectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                login();
            }
        });

        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                retry();
            }
        });

        view.findViewById(R.id.logo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                openWebSite();
            }
        });

        view.findViewById(R.id.site).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                openWebSite();
            }
        });

        // On a fresh start, an existing account of this type replaces the form with the
        // account-limit message, which has no retry. After recreation, the saved message is shown
        // again instead, and the account check is not repeated.
        if (savedInstanceState == null) {
            final AccountManager accountManager = AccountManager.get(getActivity());
            final Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);

            if (accounts.length > 0) {
                showMessage(R.string.account_limit);
            }
        } else {
            final int message = savedInstanceState.getInt(STATE_CURRENT_MESSAGE);
            // A saved -1 means the form was showing, so nothing is hidden.
            if (message > -1) {
                showMessage(message);
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so that a rotation during the check or after an error keeps the same status on
        // screen instead of the form.
        outState.putInt(STATE_CURRENT_MESSAGE, mCurrentMessage);
    }

    public void openWebSite() {
        // Both the logo and the site label call this; ACTION_VIEW lets the system pick the app
        // that opens the page.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://feedbin.me"));
        startActivity(intent);
    }

    private void login() {
        final String email = mEmailEditText.getText().toString();
        final String password = mPasswordEditText.getText().toString();

        // The email is checked first. If it is empty or malformed, only the email field is marked
        // and the password is not looked at. Only when both pass is the form swapped for the
        // checking message and the work queued.
        if (!TextUtils.isEmpty(email) && isValidEmail(email)) {
            if (!TextUtils.isEmpty(password)) {
                showMessage(R.string.account_checking);

                // The credentials travel in the message data. The base context goes along too, and
                // handleMessageInBackground reads it back from msg.obj.
                final Bundle data = new Bundle(2);
                data.putString(DATA_EMAIL, email);
                data.putString(DATA_PASSWORD, password);

                sendMessageToWorkerThread(MESSAGE_ADD_ACCOUNT, data, getActivity().getBaseContext());
            } else {
                mPasswordEditText.setError(getString(R.string.login_error_password));
            }
        } else {
            mEmailEditText.setError(getString(R.string.login_error_email));
        }
    }

    private static final boolean isValidEmail(final CharSequence target) {
        return target == null ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public String getUniqueFragmentTag() {
        return TAG;
    }

    @Override
    public Object handleMessageInBackground(final int what, final Message msg) {

        // 200 and 304 both count as valid credentials. 401 and 503 each get their own message, and
        // any other code or any exception reports a connection error.
        switch (what) {
            case MESSAGE_ADD_ACCOUNT:
                final Context context = (Context) msg.obj;
                final Bundle data = msg.peekData();
                final String email = data.getString(DATA_EMAIL);
                final String password = data.getString(DATA_PASSWORD);

                try {
                    final FeedbinClient feedbinClient = new FeedbinClient(context, email, password, false);
                    final int responseCode = feedbinClient.checkAccount();
                    if (responseCode == HttpStatus.SC_OK || responseCode == HttpStatus.SC_NOT_MODIFIED) {
                        final AccountManager accountManager = AccountManager.get(context);
                        // The email becomes the account name, and the password is stored after
                        // passing through UtilsEncryption.encrypt.
                        final Account account = new Account(email, ACCOUNT_TYPE);
                        accountManager.addAccountExplicitly(account, UtilsEncryption.encrypt(password), null);
                        ContentResolver.setIsSyncable(account, SYNC_AUTHORITY, 1);
                        ContentResolver.setSyncAutomatically(account, SYNC_AUTHORITY, true);
                        // Sync every hour
                        final Bundle extras = new Bundle();
                        // The extras are still empty here, so the periodic sync carries none of
                        // the manual or expedited flags added below. Moving this call after those
                        // lines would change that.
                        ContentResolver.addPeriodicSync(account, SYNC_AUTHORITY, extras, 3600L);
                        // Force an immediate sync even if auto sync is disabled
                        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                        ContentResolver.requestSync(account, SYNC_AUTHORITY, extras);
                        // Only this path returns a value; every failure path posts its error
                        // message, breaks and returns null.
                        return account;
                    } else if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
                        sendEmptyMessageToUiThread(MESSAGE_UNAUTHORIZED_ACCOUNT);
                    } else if (responseCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
                        sendEmptyMessageToUiThread(MESSAGE_SERVICE_UNAVAILABLE);
                    } else {
                        sendEmptyMessageToUiThread(MESSAGE_CONNECTION_ERROR);
                    }
                } catch (final Exception e) {
                    // Any failure inside the try, including one from the account or sync calls,
                    // ends up here as a connection error.
                    Log.d(TAG, "handleMessageInBackground() MESSAGE_ADD_ACCOUNT", e);
                    sendEmptyMessageToUiThread(MESSAGE_CONNECTION_ERROR);
                }
                break;
        }

        return null;
    }

    @Override
    public void onPostHandleMessage(final int what, final Message msg) {

        switch (what) {
            case MESSAGE_ADD_ACCOUNT:
                // For MESSAGE_ADD_ACCOUNT, msg.obj is expected to hold what
                // handleMessageInBackground returned: an Account on success, or null on failure,
                // when the separate error message has already updated the screen.
                final Account account = (Account) msg.obj;
                if (account != null) {
                    showMessage(R.string.account_successfully_added);
                    // The success text shows first; the activity only finishes when the delayed
                    // MESSAGE_ADD_ACCOUNT_DONE arrives with the same account.
                    sendMessageDelayedToUiThread(MESSAGE_ADD_ACCOUNT_DONE, account, 1500L);
                }
                break;
            case MESSAGE_ADD_ACCOUNT_DONE:
                loginDone((Account) msg.obj);
                break;
            case MESSAGE_CONNECTION_ERROR:
                showMessage(R.string.connection_error);
                break;
            case MESSAGE_SERVICE_UNAVAILABLE:
                showMessage(R.string.service_unavaible);
                break;
            case MESSAGE_UNAUTHORIZED_ACCOUNT:
                showMessage(R.string.unauthorized_account);
                break;
        }
    }

    private void loginDone(final Account account) {
        // Returns the new account to the caller under the "account" extra with RESULT_OK, then
        // closes the activity.
        final Intent intent = new Intent();
        intent.putExtra("account", account);
        final FragmentActivity activity = getActivity();
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }


    /**
     * Hides the form and shows one message. Retry appears for every message except the checking
     * and success states, which have nothing to retry, and the account limit, which a retry must
     * not pass. The email field is INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void showMessage(final int id) {
        // Recorded so that onSaveInstanceState can bring this message back after recreation.
        mCurrentMessage = id;

        mMessageTextView.setText(getString(id));
        mMessageTextView.setVisibility(View.VISIBLE);

        if (id != R.string.account_checking && id != R.string.account_successfully_added
                && id != R.string.account_limit) {
            mRetryButton.setVisibility(View.VISIBLE);
        }

        mEmailEditText.setVisibility(View.INVISIBLE);
        mPasswordEditText.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.GONE);
        mConnectButton.setVisibility(View.GONE);
    }

    /**
     * Brings the form back, and clears mCurrentMessage so recreation shows the form too.
     */
    private void retry() {
        mCurrentMessage = -1;
        mMessageTextView.setVisibility(View.GONE);
        mRetryButton.setVisibility(View.GONE);

        // Shows again exactly the views that showMessage hid; their text was only hidden, so the
        // typed email and password are still there.
        mEmailEditText.setVisibility(View.VISIBLE);
        mPasswordEditText.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(View.VISIBLE);
        mConnectButton.setVisibility(View.VISIBLE);
    }
}
