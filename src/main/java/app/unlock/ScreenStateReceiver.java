package app.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lorvotor.LorvoTorService;

/**
 * Stops BLE scanning when the screen turns off, and only while a key is active.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    public Context context;
    public final ScreenStateListener listener;

    public interface ScreenStateListener {}

    public ScreenStateReceiver(ScreenStateListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            // Nothing to do when the screen turns on.
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // The listener must be a LorvoTorService, otherwise this cast throws.
            LorvoTorService service = ((LorvoTorService) listener);
            if (service.keyState.active) {
                LorvoTorManager lorvoTorApi = LorvoTorManager.getInstance();
                ReaderConnection connection = lorvoTorApi.getReaderConnection();
                // Requires a controller; getReaderConnection returns null when the API has none.
                if (connection != null) {
                    connection.controller.stopScanning();
                }
            }
        }
    }
}
