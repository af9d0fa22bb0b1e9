// Stand-in for the map SDK's build-config reader (not served): a static String field of the app's BuildConfig.
package com.valrorio.meridian.internal.util;

import android.content.Context;

public class ConfigReader {
    public static String getStringBuildConfig(Context context, String field, String defaultValue) {
        try {
            Object value = Class.forName(context.getPackageName() + ".BuildConfig").getField(field).get(null);
            return value instanceof String ? (String) value : defaultValue;
        } catch (ReflectiveOperationException e) {
            return defaultValue;
        }
    }
}
