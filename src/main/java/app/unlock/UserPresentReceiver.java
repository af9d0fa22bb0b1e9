package app.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the keyguard being lifted (USER_PRESENT), the counterpart of ScreenStateReceiver.
 */
public class UserPresentReceiver extends BroadcastReceiver {

    public Context context;
    public final UserPresentListener listener;

    public interface UserPresentListener {}

    public UserPresentReceiver(UserPresentListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing to do: scanning restarts with the activities (MainService.onActivityStarted).
    }
}
