package com.cyrinia.asynctaskfragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ListFragment;

/**
 * ListFragment whose handleMessageInBackground runs on a worker thread of its own. Its return value
 * reaches onPostHandleMessage on the UI thread as msg.obj, under the same what code.
 */
public abstract class AsyncTaskListFragment extends ListFragment implements AsyncTaskHandler.Callbacks {

    private AsyncTaskHandler mAsyncTaskHandler;

    public abstract String getUniqueFragmentTag();

    @Override
    public abstract Object handleMessageInBackground(int what, Message msg);

    @Override
    public abstract void onPostHandleMessage(int what, Message msg);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAsyncTaskHandler = new AsyncTaskHandler(getUniqueFragmentTag(), this);
    }

    @Override
    public void onDestroy() {
        mAsyncTaskHandler.quit();
        super.onDestroy();
    }

    public void sendMessageToWorkerThread(final int what, final Object obj) {
        mAsyncTaskHandler.sendMessageToWorkerThread(what, null, obj);
    }

    public void sendMessageToWorkerThread(final int what, final Bundle data, final Object obj) {
        mAsyncTaskHandler.sendMessageToWorkerThread(what, data, obj);
    }

    public void sendEmptyMessageToUiThread(final int what) {
        mAsyncTaskHandler.sendEmptyMessageToUiThread(what);
    }

    public void sendMessageDelayedToUiThread(final int what, final Object obj, final long delay) {
        mAsyncTaskHandler.sendMessageDelayedToUiThread(what, obj, delay);
    }
}
