package app.login;

import android.app.Activity;
import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Keeps the Custom Tabs browser bound while the login screen shows, so the tab opens warm.
 * The owner unbinds connection and clears both fields when it stops.
 */
public class CustomTabsHelper {
    public CustomTabsServiceConnection connection;
    public CustomTabsSession session;

    public void bind(Activity activity) {
        String packageName = CustomTabsPackages.findPackage(activity);
        if (packageName == null || connection != null) {
            return;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                client.warmup(0L);
                session = client.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                session = null;
            }
        };
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
            connection = null;
        }
    }
}
