/*
 * Asks the user to confirm marking all entries as read. On confirmation it tells the target
 * entries fragment's worker thread to do so, scoped to that fragment's tag name if it has one and
 * otherwise to its feed id.
 */
package com.cyrinia.feedbinreader.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cyrinia.asynctaskfragment.AsyncTaskListFragment;
import com.cyrinia.feedbinreader.R;

public class ConfirmDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {


    public static final String TAG = "ConfirmDialogFragment";

    private static final int REQUEST_CODE = 0;

    /**
     * The caller is kept as the target fragment so onClick can reach it; it must in fact be an
     * EntriesFragment, or the cast in onClick fails.
     */
    public static ConfirmDialogFragment newInstance(AsyncTaskListFragment af) {
        final ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
        confirmDialog.setTargetFragment(af, REQUEST_CODE);
        return confirmDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the positive button gets this class as listener, so onClick runs only on
        // confirmation; Cancel just dismisses the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_mark_all_as_read_title)
                .setMessage(R.string.dialog_mark_all_as_read_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.dialog_mark_all_as_read_positive_button,
                        this)
                .create();
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        EntriesFragment ef = (EntriesFragment) getTargetFragment();
        if (ef.hasTagName()) {
            ef.sendMessageToWorkerThread(EntriesFragment.MESSAGE_MARK_ALL_AS_READ, ef.getTagName());
        } else {
            ef.sendMessageToWorkerThread(EntriesFragment.MESSAGE_MARK_ALL_AS_READ, ef.getFeedId());
        }
    }


}
