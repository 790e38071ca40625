/*
 * Hands the system the account authenticator's binder, creating a new AccountAuthenticator on the
 * base context for each bind.
 */
package com.cyrinia.feedbinreader.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrinia.feedbinreader.accounts.AccountAuthenticator;

public class AuthenticatationService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator agent = new AccountAuthenticator(getBaseContext());
        return agent.getIBinder();
    }
}
