package app.pagerefresh;

import android.content.Context;
import android.webkit.WebViewDatabase;

import java.util.HashMap;

import kotlin.Pair;

/**
 * The HTTP basic-auth credentials that the user gave in this run, per host and realm. The WebView
 * keeps them too, so that they are offered again after a restart.
 */
public final class CredentialStore {
    /** Asks for credentials for a host and realm and is told the user's answer. */
    public interface CredentialCallback {
        String getHost();

        String getRealm();

        /** username and password are null when the user cancelled. */
        void onCredentials(String username, String password);
    }

    private static final HashMap<String, Pair<String, String>> credentials = new HashMap<>();

    private CredentialStore() {
    }

    private static String key(String host, String realm) {
        return host + "\n" + realm;
    }

    public static synchronized Pair<String, String> credentialsFor(String host, String realm) {
        return credentials.get(key(host, realm));
    }

    /**
     * Keeps the credentials for the callback's host and realm and hands them on. A null context
     * (cancel) stores nothing and hands on nulls.
     */
    public static void storeCredentials(Context context, String username, String password, CredentialCallback callback) {
        if (context != null && callback != null) {
            synchronized (CredentialStore.class) {
                credentials.put(key(callback.getHost(), callback.getRealm()), new Pair<>(username, password));
            }
            WebViewDatabase.getInstance(context).setHttpAuthUsernamePassword(callback.getHost(), callback.getRealm(), username, password);
        }
        if (callback != null) {
            callback.onCredentials(context != null ? username : null, context != null ? password : null);
        }
    }
}
