package com.cyrinia.feedbinreader.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrinia.feedbinreader.content.SyncAdapter;

/**
 * Hands SyncAdapter to the system's sync manager. The system keeps one instance of this service
 * per process, so there is one adapter.
 */
public class SyncService extends Service {

    private SyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
