package com.cyrinia.feedbinreader;

import android.os.Bundle;

/**
 * Hosts LoginFragment (R.id.login_fragment), which finishes this activity with RESULT_OK once the
 * account is added.
 */
public class LoginActivity extends FeedbinFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
