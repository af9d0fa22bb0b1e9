package app.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel of the "not connected" dialog at launch: the app cannot start without the network, so
 * the activity closes.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
