package kgo.url;

/**
 * A native plug-in the app can open (PluginRegistry entry).
 */
public class PluginBase {
    /** Lowest _renvitro_version the plug-in accepts. */
    public String minVersion = "1";
}
