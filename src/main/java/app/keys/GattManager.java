package app.keys;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import h.r.b.Intrinsics;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(value=21)
public class GattManager
    extends GattConnection {

  private final Logger log;

  public GattManager(Context context, ConnectionSettings connectionSettings, Map<Integer, ? extends UuidPair> uuidPairs, TimeoutHandler timeoutHandler, GattCallbackHolder gattCallbackHolder, GattCallbackHolder.ConnectionState connectionState) {
    super(checkArguments(context, connectionSettings, uuidPairs, timeoutHandler, gattCallbackHolder, connectionState),
        connectionSettings, uuidPairs, timeoutHandler, gattCallbackHolder, connectionState);
    Logger log = LoggerFactory.getLogger(GattManager.class);
    if (log == null) {
      Intrinsics.throwNpe();
      throw null;
    }
    this.log = log;
  }

  // Checks all constructor arguments before the superclass is set up.
  private static Context checkArguments(Context context, ConnectionSettings connectionSettings, Map<Integer, ? extends UuidPair> uuidPairs, TimeoutHandler timeoutHandler, GattCallbackHolder gattCallbackHolder, GattCallbackHolder.ConnectionState connectionState) {
    Intrinsics.checkParameterIsNotNull(context, StringDecoder.decode("", '\u00a0', '\u008c', '\u0002'));
    Intrinsics.checkParameterIsNotNull(connectionSettings, StringDecoder.decodeShort("", '\u00c4', '\u0002'));
    Intrinsics.checkParameterIsNotNull(uuidPairs, StringDecoder.decode("", 'F', '\u00ae', '\u0001'));
    Intrinsics.checkParameterIsNotNull(timeoutHandler, StringDecoder.decode("", '\u00fd', '\u00d7', '\u0003'));
    Intrinsics.checkParameterIsNotNull(gattCallbackHolder,
        StringDecoder.decodeShort("",
        '\u00c1', '\u0005'));
    Intrinsics.checkParameterIsNotNull(connectionState, StringDecoder.decodeShort("", 'd', '\u0004'));
    return context;
  }

  @Override
  public BluetoothGatt connectGatt(BluetoothDevice device, GattCallback gattCallback) {
    Intrinsics.checkParameterIsNotNull(device, StringDecoder.decode("", '\u0096', '\u00b0', '\u0003'));
    Intrinsics.checkParameterIsNotNull(gattCallback, StringDecoder.decodeShort("", '\u0013', '\u0003'));
    return device.connectGatt(getContext(), getSettings().autoConnect(), gattCallback);
  }

  @Override
  public void onConnectionChanged(int key) {
    ConnectionCallback callback = getConnectionCallback();
    if (callback != null) {
      callback.onConnectionChanged(key);
    }
  }

  @Override
  public void applyConnectionPriority(BluetoothGatt g, int priority) {
    Intrinsics.checkParameterIsNotNull(g, StringDecoder.decodeShort("", 'a', '\u0003'));
    if (priority == -1) {
      return;
    }
    GattErrors.connectionPriorityToString(priority);
    setSessionState(SessionState.REQUEST_CONNECTION_PRIORITY);
    g.requestConnectionPriority(priority);
  }

  @Override
  public boolean negotiateMtu(BluetoothGatt g) {
    Intrinsics.checkParameterIsNotNull(g, StringDecoder.decode("", '~', '\u00b8', '\0'));
    if (!getSettings().shouldNegotiateMtu()) {
      return false;
    }
    setSessionState(SessionState.REQUESTING_MTU_UPDATE);
    return g.requestMtu(517);
  }
}
