package com.obvifen.x3dgame.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a title and a text: choosing sets resumeFromChoiceDialog and calls the listener,
 * cancelling only closes it. showSign adds the alert icon.
 */
public class ChoiceDialog {
    /**
     * Set when the user chose; the next resume reads and clears it to check again.
     */
    public static boolean resumeFromChoiceDialog = false;

    public static void start(Context context, final X3DListener listener, String title, String text, boolean showSign) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resumeFromChoiceDialog = true;
                        listener.x3dCallback();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (showSign) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        builder.show();
    }
}
