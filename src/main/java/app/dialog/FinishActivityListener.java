/*
 * Dialog button handler that dismisses the clicked dialog and then finishes the stored
 * MainActivity, so one press closes both the dialog and its screen.
 */
package app.dialog;

import android.content.DialogInterface;

import com.welbemex.aruba.MainActivity;

public class FinishActivityListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public FinishActivityListener(MainActivity owner, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
