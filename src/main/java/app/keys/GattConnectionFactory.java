/*
 * Picks the GATT connection class by platform level: API O (26) and later get
 * ModernGattConnection, older levels get LegacyGattConnection. Both are built from the same
 * arguments.
 */
package app.keys;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

public class GattConnectionFactory {

    public GattConnection createGattConnection(Context context, ConnectionSettings connectionSettings,
                                           Map<Integer, UuidPair> uuids, GattParams params,
                                               GattCallbackHolder gattCallbackHolder, GattCallbackHolder.Callback callback){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new ModernGattConnection(context, connectionSettings, uuids, params, gattCallbackHolder, callback);
        }
        return new LegacyGattConnection(context, connectionSettings, uuids, params, gattCallbackHolder, callback);
    }
}
