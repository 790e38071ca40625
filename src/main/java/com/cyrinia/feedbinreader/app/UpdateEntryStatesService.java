/*
 * Runs FeedbinClientHelper.updateEntryStates for the one account of LoginFragment's type, on the
 * IntentService worker thread, each time the service is started.
 */
package com.cyrinia.feedbinreader.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyrinia.feedbinreader.api.FeedbinClient;
import com.cyrinia.feedbinreader.api.FeedbinClientHelper;

public class UpdateEntryStatesService extends IntentService {

    private static final String TAG = "UpdateEntryStatesService";

    public static void start(final Context context) {
        // The intent carries no extras, and onHandleIntent does not read it.
        final Intent intent = new Intent(context, UpdateEntryStatesService.class);
        context.startService(intent);
    }

    public UpdateEntryStatesService() {
        // IntentService uses this name for its worker thread.
        super(UpdateEntryStatesService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final Context context = getBaseContext();
        final AccountManager accountManager = AccountManager.get(context);
        final Account[] accounts = accountManager.getAccountsByType(LoginFragment.ACCOUNT_TYPE);
        // Nothing happens with zero accounts or with several. Failures are only logged, so callers
        // such as TagFragment.onPause see no error.
        if (accounts.length == 1) {
            try {
                final FeedbinClient feedbinClient = new FeedbinClient(context, accounts[0].name, accountManager.getPassword(accounts[0]));
                FeedbinClientHelper.updateEntryStates(feedbinClient, context);
            } catch (final Exception e) {
                Log.v(TAG, "FeedbinClientHelper.updateEntryStates() fail", e);
            }


        }
    }
}
