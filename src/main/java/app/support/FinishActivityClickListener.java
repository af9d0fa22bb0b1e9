/*
 * Dialog button handler that closes the dialog and then finishes the activity given at
 * construction.
 */
package app.support;

import android.content.DialogInterface;

import com.welbemex.hid.activity.MainActivity;

public final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity target = this.activity;
        // Dismissing before finish keeps the dialog window from outliving its activity.
        dialog.dismiss();
        target.finish();
    }

    public FinishActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
