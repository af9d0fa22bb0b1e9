package app.keys;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.welbemex.hid.service.MainService;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.unlock.LorvoTorManager;

/**
 * Shared set-up of the mobile keys tests: a phone with BLE and NFC, the permissions granted, a fresh SDK.
 */
public final class KeysTestSupport {

    private KeysTestSupport() {
    }

    public static Application reset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field field = MobileKeysApi.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        LorvoTorManager.instance = null;
        LorvoTorManager.tracker = null;
        MainService.readerConnectionOpen = false;
        MainService.scanningActive = false;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        return app;
    }

    public static MobileKeys sdk() {
        return MobileKeysApi.getInstance().getLorvoTor();
    }

    /** A key as the server issues it: organization, details, identifier, extra-data URL and the active flag. */
    public static MobileKey key(String id, String organization, String extraDataUrl) {
        Map<Integer, byte[]> metadata = new HashMap<>();
        metadata.put(12, id.getBytes(StandardCharsets.UTF_8));
        metadata.put(13, organization.getBytes(StandardCharsets.ISO_8859_1));
        metadata.put(14, "Main door".getBytes(StandardCharsets.ISO_8859_1));
        metadata.put(15, id.getBytes(StandardCharsets.UTF_8));
        metadata.put(16, new byte[]{1});
        if (extraDataUrl != null) {
            metadata.put(18, extraDataUrl.getBytes(StandardCharsets.ISO_8859_1));
        }
        return new MobileKey(id, metadata);
    }

    /**
     * The last event of this name that the app handed to the analytics library, as the library stored it to send
     * (its database); waits for the library's worker to store it.
     */
    public static JSONObject tracked(Context context, String name) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mixpanel").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY); Cursor rows = db.rawQuery("SELECT data FROM events ORDER BY _id DESC", null)) {
                while (rows.moveToNext()) {
                    JSONObject event = new JSONObject(rows.getString(0));
                    if (name.equals(event.getString("event"))) {
                        return event;
                    }
                }
            } catch (SQLiteException notYetStored) {
                // the library's worker has not created its database yet
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not tracked: " + name);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records the actions of the local broadcasts sent from now on. */
    public static List<Intent> listen(Context context, String... actions) {
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }
}
