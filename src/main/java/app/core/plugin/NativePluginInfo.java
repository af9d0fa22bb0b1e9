package app.core.plugin;

import android.app.Activity;

import kgo.url.PluginInfo;

/**
 * A plug-in declared by an activity of this app (meta-data com.welbemex.PluginName); pages reach
 * it through the web bridge as well as through its URLs.
 */
public class NativePluginInfo extends PluginInfo {
    public NativePluginInfo(Class<? extends Activity> activityClass) {
        super(activityClass);
    }
}
