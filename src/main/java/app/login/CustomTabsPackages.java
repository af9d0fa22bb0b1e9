package app.login;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * The browser that shows Custom Tabs, or null when none is installed.
 */
public class CustomTabsPackages {
    public static String findPackage(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
