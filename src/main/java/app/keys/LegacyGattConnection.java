/*
 * GATT connection that GattConnectionFactory uses below API O. It only supplies connectGatt and
 * reads the context and connection settings from the base class.
 */
package app.keys;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.M)
public class LegacyGattConnection extends BaseGattConnection {

    public LegacyGattConnection(Context context, ConnectionSettings connectionSettings,
                                Map<Integer, ? extends UuidPair> uuids, GattParams params,
                                GattCallbackHolder gattCallbackHolder, GattCallbackHolder.Callback callback) {
        super(context, connectionSettings, uuids, params, gattCallbackHolder, callback);
    }

    @Override
    public BluetoothGatt connectGatt(BluetoothDevice device, GattCallback callback) {
        // The four-argument connectGatt with a transport parameter exists from API 23, which
        // matches the TargetApi; autoConnect and transport come from the connection settings.
        return device.connectGatt(this.getContext(), this.getConnectionSettings().autoConnect(), callback, this.getConnectionSettings().transportFlags());
    }
}
