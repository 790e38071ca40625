package com.cyrinia.feedbinreader.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrinia.feedbinreader.content.SyncAdapter;

/**
 * Hands the one SyncAdapter of the process to the system's sync manager.
 */
public class SyncService extends Service {

    private static final Object LOCK = new Object();
    private static SyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (LOCK) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
