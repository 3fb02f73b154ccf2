/*
 * Builds and shows a titled alert dialog from string and icon resource ids, and can finish the
 * calling activity when the dialog goes away.
 */
package be.ixroza.android.iedereenflandrien.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import be.ixroza.android.iedereenflandrien.R;

public final class DialogGenerator {
    /** Available only through static methods. */
    private DialogGenerator() { }

    /**
     * Shows a dialog with an OK button. With finishActivity the activity finishes as the dialog
     * closes, by OK or otherwise.
     */
    public static void showDialog(int message, int title, int icon, final Activity activity, final boolean finishActivity) {
        // A null listener on the positive button means OK only dismisses the dialog; any further
        // action comes from the dismiss listener.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (finishActivity)
                    activity.finish();
            }
        });
        // As with any dialog, show has to be called on the UI thread.
        dialog.show();
    }
}
