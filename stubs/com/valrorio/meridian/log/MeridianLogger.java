// Stand-in for the map SDK's logger (not served): formats the message and writes it to android.util.Log.
package com.valrorio.meridian.log;

import android.util.Log;

public class MeridianLogger {
    public enum Feature { MAPS, DIRECTIONS, LOCATION, LOCATION_SHARING, CAMPAIGNS, ANALYTICS }

    private final String tag;
    private Feature feature;

    private MeridianLogger(String tag) {
        this.tag = tag;
    }

    public static MeridianLogger forTag(String tag) {
        return new MeridianLogger(tag);
    }

    public MeridianLogger andFeature(Feature feature) {
        this.feature = feature;
        return this;
    }

    private static Throwable last(Object[] args) {
        return args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }

    private String format(String fmt, Object[] args) {
        String msg = args.length == 0 ? fmt : String.format(fmt, args);
        return feature == null ? msg : "[" + feature + "] " + msg;
    }

    public void d(String fmt, Object... args) { Log.d(tag, format(fmt, args), last(args)); }
    public void i(String fmt, Object... args) { Log.i(tag, format(fmt, args), last(args)); }
    public void w(String fmt, Object... args) { Log.w(tag, format(fmt, args), last(args)); }
    public void e(String fmt, Object... args) { Log.e(tag, format(fmt, args), last(args)); }
    public void wtf(String msg, Throwable t) { Log.wtf(tag, msg, t); }
}
