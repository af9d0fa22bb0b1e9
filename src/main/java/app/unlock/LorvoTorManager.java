/*
 * Lazily created holder of the MobileKeysApi and of state shared by the BLE handlers: the active
 * flag, the time of the last reported unlock and the static tracker. getInstance builds the shared
 * instance with double-checked locking. getSession builds a LorvoTorService on its first
 * successful call and caches it, while getReaderConnection wraps the current controller anew on
 * each call.
 */
package app.unlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.lorvotor.LorvoTorService;
import statistics.Tracker;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;

public final class LorvoTorManager {

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object.
     */
    public static volatile LorvoTorManager instance;
    public boolean active;

    public String version = "";
    public LorvoTorService config;
    public Context context;
    public MobileKeysApi api;

    public static Tracker tracker;
    public long lastEventTime;
    public SharedPreferences preferences;

    /**
     * Joins manufacturer, model, Android release and device id with '|', using UNKNOWN for a null
     * id.
     */
    public static String deviceInfo(String deviceId) {
        String uid = deviceId == null ? "UNKNOWN" : deviceId;
        return Build.MANUFACTURER + "|" + Build.MODEL + "|Android " + Build.VERSION.RELEASE + "|" + uid;
    }

    public LorvoTorManager(MobileKeysApi lorvoTorApi) {
        this.api = lorvoTorApi;
        this.version = "1.6.2 (202531894)";
    }

    public static LorvoTorManager getInstance() {
        if (instance == null) {
            synchronized (LorvoTorManager.class) {
                if (instance == null) {
                    instance = new LorvoTorManager(MobileKeysApi.getInstance());
                }
            }
        }
        return instance;
    }

    public SessionSetup getSession() {
        // If the API has no mobile keys object, config stays null and the next call tries again.
        if (config == null) {
            MobileKeys api = this.api.getLorvoTor();
            config = (api == null) ? null : new LorvoTorService(api, this.context);

            if (config != null) {
                try {
                    // Endpoint info is fetched once, when the session is created. An exception is
                    // only printed, and the session is still cached.
                    config.lorvoTor.getEndpointInfo();
                } catch (MobileKeysException e) {
                    e.printStackTrace();
                }
            }
        }
        return config;
    }

    public synchronized ReaderConnection getReaderConnection() {
        ReaderConnectionController connection = this.api.getReaderConnectionController();
        return connection == null ? null : new ReaderConnection(connection);
    }

    public synchronized boolean isInitialized() {
        return this.api.isInitialized();
    }
}
