/*
 * Builds a mode controller chosen by the device's Android API level, handing the same context,
 * settings, result handler and log sink to either implementation.
 */
package app.keys;

import android.content.Context;
import android.os.Build;

public class ControllerFactory {

    public ModeController createController(Context context, ConnectionSettings settings, ResultHandler resultHandler, EventSink uiLog) {
        // The check is strict, so API 24 and above get ModernController, while API 23 and lower
        // fall through to LegacyController.
        if (Build.VERSION.SDK_INT > 23) {
            return new ModernController(context, settings, resultHandler, uiLog);
        } else {
            return new LegacyController(context, settings, resultHandler, uiLog);
        }
    }
}
