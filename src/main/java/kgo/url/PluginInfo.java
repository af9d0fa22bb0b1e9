package kgo.url;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.renvitro.MutableRenviTro;
import j.a.app.PluginRegistry;

/**
 * A plug-in's screen: the activity that opens for its URLs, the class that answers
 * supportedCapabilities(), and the extras taken from the last URL resolved to it.
 */
public class PluginInfo extends PluginBase {
    public Class<? extends Activity> activityClass;
    public Class<?> pluginClass;
    public Bundle extras;

    public PluginInfo(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
        this.pluginClass = activityClass;
    }

    /**
     * Picked in a URL picker: a plug-in URL opens the plug-in, any other URL goes back to the
     * caller as result 111 with the extra "url".
     */
    public static void open(Activity activity, MutableRenviTro url) {
        PluginBase plugin = url == null ? null : PluginRegistry.resolveRequest(url);
        if (plugin instanceof PluginInfo) {
            Intent intent = new Intent(activity, ((PluginInfo) plugin).activityClass);
            if (((PluginInfo) plugin).extras != null) {
                intent.putExtras(((PluginInfo) plugin).extras);
            }
            intent.putExtra("originalRenviTro", url.getOriginalUrl());
            activity.startActivity(intent);
        } else if (url != null) {
            activity.setResult(111, new Intent().putExtra("url", url.getAbsoluteUrl()));
        }
        activity.finish();
    }
}
