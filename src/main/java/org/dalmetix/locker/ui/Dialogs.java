package org.dalmetix.locker.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvarex.speedboster.R;

import org.dalmetix.locker.util.PrefUtils;
import org.dalmetix.util.DialogSequencer;

/**
 * The app lock's dialogs.
 */
public abstract class Dialogs {

    /**
     * Adds the set-password dialog to the sequencer when no password is stored.
     *
     * @return true if it added the dialog
     */
    public static boolean addEmptyPasswordDialog(Context c, DialogSequencer sequencer) {
        if (PrefUtils.getPassword(c).length() != 0) {
            return false;
        }
        sequencer.addDialog(createPasswordDialog(c));
        return true;
    }

    /**
     * Shows the set-password dialog.
     */
    public static AlertDialog getChangePasswordDialog(Context c) {
        AlertDialog dialog = createPasswordDialog(c);
        dialog.show();
        return dialog;
    }

    /**
     * The dialog stores the password typed in. An empty one is refused and the dialog stays open.
     */
    private static AlertDialog createPasswordDialog(final Context c) {
        final EditText password = new EditText(c);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setHint(R.string.locker_password_hint);
        final AlertDialog dialog = new AlertDialog.Builder(c)
                .setTitle(R.string.locker_set_password)
                .setView(password)
                .setPositiveButton(R.string.ok, null)
                .create();
        // Set once shown, so the button can keep the dialog open on an empty password.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = password.getText().toString();
                        if (text.length() == 0) {
                            Toast.makeText(c, R.string.locker_empty_password, Toast.LENGTH_SHORT).show();
                        } else {
                            PrefUtils.setPassword(c, text);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }
}
