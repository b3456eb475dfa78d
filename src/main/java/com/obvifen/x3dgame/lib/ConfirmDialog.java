/*
 * Shows a titled message with a single OK button whose tap calls the listener; unlike ChoiceDialog
 * it offers no cancel button and sets no flag.
 */
package com.obvifen.x3dgame.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a title, a message and one button that calls the listener.
 */
public class ConfirmDialog {

    public static void start(Context context, final X3DListener listener, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener must not be null, or the tap throws here.
                        listener.x3dCallback();
                    }
                }).show();
    }
}
