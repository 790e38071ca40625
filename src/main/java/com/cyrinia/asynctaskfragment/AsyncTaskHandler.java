package com.cyrinia.asynctaskfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Runs messages on one worker thread and hands each result back to the UI thread as msg.obj
 * under the same what code. Shared by AsyncTaskFragment and AsyncTaskListFragment.
 */
class AsyncTaskHandler {

    interface Callbacks {
        Object handleMessageInBackground(int what, Message msg);
        void onPostHandleMessage(int what, Message msg);
    }

    private final HandlerThread mWorkerThread;
    private final Handler mWorkerHandler;
    private final Handler mUiHandler;
    private boolean mQuit = false;

    AsyncTaskHandler(final String name, final Callbacks callbacks) {
        mUiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                // A result that the worker posts after quit() finds the fragment gone.
                if (!mQuit) {
                    callbacks.onPostHandleMessage(msg.what, msg);
                }
            }
        };
        mWorkerThread = new HandlerThread(name);
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                final Object result = callbacks.handleMessageInBackground(msg.what, msg);
                mUiHandler.obtainMessage(msg.what, result).sendToTarget();
            }
        };
    }

    void sendMessageToWorkerThread(final int what, final Bundle data, final Object obj) {
        final Message msg = mWorkerHandler.obtainMessage(what, obj);
        msg.setData(data);
        msg.sendToTarget();
    }

    void sendEmptyMessageToUiThread(final int what) {
        mUiHandler.sendEmptyMessage(what);
    }

    void sendMessageDelayedToUiThread(final int what, final Object obj, final long delay) {
        mUiHandler.sendMessageDelayed(mUiHandler.obtainMessage(what, obj), delay);
    }

    /**
     * Drops the messages still waiting for the UI thread and stops the worker thread. Runs on the
     * UI thread, as the UI handler does.
     */
    void quit() {
        mQuit = true;
        mUiHandler.removeCallbacksAndMessages(null);
        mWorkerThread.quit();
    }
}
