/*
 * Shows three kinds of AlertDialog built from plain arguments. The two confirm dialogs differ only
 * in message type, styled Spanned text or a plain String. Each calls the listener from the
 * positive button, while the negative button has no listener and only closes the dialog.
 * showMessageDialog has one button that closes it and runs no callback.
 */
package app.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;

public class DialogHelper {
    /**
     * Implemented by callers for the action to run once the user confirms; it is called from the
     * positive button's click handler.
     */
    public interface ConfirmListener {
        void onConfirm();
    }


    public static void showSpannedConfirmDialog(Context context, String title, Spanned message, String yesText, String noText, final ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });
        builder.setNegativeButton(noText, null);
        builder.create().show();
    }

    public static void showConfirmDialog(Context context, String title, String message, String yesText, String noText, final ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });
        builder.setNegativeButton(noText, null);
        builder.create().show();
    }


    public static void showMessageDialog(Context context, String title, String message, String closeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(closeText, null);
        builder.create().show();
    }
}
