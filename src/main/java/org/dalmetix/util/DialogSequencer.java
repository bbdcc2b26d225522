package org.dalmetix.util;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.LinkedList;

/**
 * Shows the dialogs added to it one after another: from start(), each one shows when the one
 * before it is dismissed.
 */
public class DialogSequencer {

    private final LinkedList<Dialog> mDialogs = new LinkedList<Dialog>();

    public void addDialog(Dialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showNext();
            }
        });
        mDialogs.add(dialog);
    }

    public void start() {
        showNext();
    }

    private void showNext() {
        if (!mDialogs.isEmpty()) {
            mDialogs.removeFirst().show();
        }
    }
}
