package app.core.url;

import android.app.Service;

/**
 * A running plug-in service that waits to hear which page the app shows when an activity starts.
 */
public class PluginHandle {
    public Service plugin;
}
