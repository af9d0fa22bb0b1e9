package app.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbemex.hid.service.MainService;

import app.lorvotor.LorvoTorService;

/**
 * Hears the keyguard being lifted (USER_PRESENT), the counterpart of ScreenStateReceiver: with an
 * active key, scanning starts again.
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
        // The listener must be a LorvoTorService, as for ScreenStateReceiver.
        if (((LorvoTorService) listener).keyState.active) {
            // started the way the keys screen starts it
            context.startService(new Intent(context, MainService.class).setAction("startScanning"));
        }
    }
}
