package app.campaigns;

import android.content.Context;

import java.util.Map;

/**
 * Callback that receives a context and a map of string extras.
 */
public interface ServiceCallback {
    /**
     * Handles the incoming call.
     *
     * @param context a context
     * @param intentExtras the extras of the callback
     */
    void handle(Context context, Map<String, String> intentExtras);
}
