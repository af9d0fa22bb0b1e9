/*
 * Broadcasts Bluetooth LE advertisements for each id in the AdvertiseConfig. start() runs the
 * repeating timer and one connectable advertisement per id. When timed advertising is enabled, it
 * also runs one non-connectable advertisement per id that lasts 60 seconds. Every advertisement
 * gets its own callback object, and the callback lists are kept so stop() can hand each one back
 * to the LE advertiser. Callbacks forward start success or failure to the base class handlers.
 * Timer events arrive through onEvent, which restarts advertising only while the base class
 * reports it is advertising.
 */
package app.keys;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.util.AdvertisementErrorCodeUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.mobilekeys.common.tools.StringUtils;
import com.welbemex.hid.d.CoroutineResultKt;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class Advertiser extends BaseAdvertiser implements EventListener<Object> {

  /**
   * Built with this object as its EventListener and the ten-minute timeoutMillis; started in
   * start() and stopped in stop().
   */
  private final RepeatingTimer<Object> timer;
  private final BluetoothLeAdvertiser advertiser;
  /**
   * Callbacks of the current connectable advertisements, one per id; replaced as a whole by each
   * start and used as the handles passed to stopAdvertising.
   */
  private List<? extends AdvertiseCallback> connectableCallbacks;
  /**
   * Callbacks of the timed advertisements; keeps its previous contents when a start runs with
   * timed advertising disabled.
   */
  private List<? extends AdvertiseCallback> timedCallbacks;

  public static final Companion companion = new Companion(null);

  private static final Logger logger = LoggerFactory.getLogger(Advertiser.class);

  /**
   * Ten minutes in milliseconds (600000), assigned in the static block before any constructor can
   * read it.
   */
  private static final long timeoutMillis;

  public static final Logger getLogger() {
    return logger;
  }

  public Advertiser(Context context, ConnectionSettings connectionSettings,
      AdvertiseConfig advertiseConfig, AdvertiseListener advertiseListener) {
    super(connectionSettings, context, advertiseConfig, advertiseListener);
    // Both lists start empty, so a stop() before any start() stops no advertisement and only
    // notifies the base class.
    this.connectableCallbacks = EmptyList.INSTANCE;
    this.timedCallbacks = this.connectableCallbacks;
    this.timer = new RepeatingTimer<>(connectionSettings, this, timeoutMillis);
    BluetoothManager manager = this.getBluetoothManager();
    BluetoothAdapter adapter = manager.getAdapter();
    BluetoothLeAdvertiser bluetoothLeAdvertiser = adapter.getBluetoothLeAdvertiser();
    this.advertiser = bluetoothLeAdvertiser;
  }

  // Manufacturer data: 0x02 0x15, the UUID bytes, up to four id bytes (zero-filled to four) and -75.
  private final AdvertiseData buildAdvertiseData(AdvertiseConfig config, int serviceId) {
    // 23 bytes: two header bytes, the UUID bytes (16 for a 128-bit UUID), up to four id bytes and
    // one last byte at index 22; id slots left unused keep the zero fill from allocate.
    ByteBuffer buffer = ByteBuffer.allocate(23);
    buffer.put((byte) 2);
    buffer.put((byte) 21);
    UUID uuid = AdvertisementEncoder.beaconUuidFromBase(config.getBeaconBaseUuid(), serviceId);
    byte[] uuidBytes = UuidBytes.toByteArray(uuid);
    for (byte value : uuidBytes) {
      buffer.put(value);
    }
    byte[] idBytes = HexUtils.toBytes(config.getBeaconIdHex());
    List<Byte> idList;
    // Ids longer than four bytes are cut to their first four; for example, an id that decodes to
    // six bytes keeps bytes 0 to 3.
    if (4 < idBytes.length) {
      ArrayList<Byte> firstBytes = new ArrayList<>(4);
      int taken = 0;
      for (int index = 0; index < idBytes.length; index++) {
        firstBytes.add(idBytes[index]);
        if (++taken == 4) {
          break;
        }
      }
      idList = firstBytes;
    } else {
      // Shorter ids are copied whole; a two-byte id lands at indices 18 and 19, and indices 20 and
      // 21 stay zero.
      int length = idBytes.length;
      if (length != 0) {
        if (length != 1) {
          ArrayList<Byte> allBytes = new ArrayList<>(idBytes.length);
          for (int index = 0; index < idBytes.length; index++) {
            allBytes.add(idBytes[index]);
          }
          idList = allBytes;
        } else {
          idList = CoroutineResultKt.listOf(idBytes[0]);
        }
      } else {
        idList = EmptyList.INSTANCE;
      }
    }
    for (Byte value : idList) {
      buffer.put(value.byteValue());
    }
    // Absolute put, so the value lands at index 22 however many id bytes were written and the
    // buffer position is left unchanged.
    buffer.put(22, (byte) -75);
    return new AdvertiseData.Builder().addManufacturerData(76, buffer.array()).build();
  }

  private final void stopConnectableAdvertising() {
    Iterable<? extends AdvertiseCallback> callbacks = this.connectableCallbacks;
    BluetoothLeAdvertiser advertiser = this.advertiser;
    Iterator<? extends AdvertiseCallback> iterator = callbacks.iterator();

    while (iterator.hasNext()) {
      AdvertiseCallback callback = iterator.next();
      advertiser.stopAdvertising(callback);
    }

    // The base class is notified only after every callback has been passed to stopAdvertising.
    super.stopConnectable();
  }

  private final void stopTimedAdvertising() {
    Iterable<? extends AdvertiseCallback> callbacks = this.timedCallbacks;
    BluetoothLeAdvertiser advertiser = this.advertiser;
    Iterator<? extends AdvertiseCallback> iterator = callbacks.iterator();

    while (iterator.hasNext()) {
      AdvertiseCallback callback = iterator.next();
      advertiser.stopAdvertising(callback);
    }

    super.stopTimed();
  }

  private final void startTimedAdvertising() {
    AdvertiseConfig config = this.getConfig();
    BluetoothManager manager = this.getBluetoothManager();
    BluetoothAdapter adapter = manager.getAdapter();
    adapter.setName(config.getDeviceName());
    Iterable ids = config.getIds();
    ArrayList<AdvertiseCallback> callbacks = new ArrayList<>(CoroutineResultKt
        .collectionSizeOrDefault(ids, 10));
    Iterator iterator = ids.iterator();

    while (iterator.hasNext()) {
      int serviceId = ((Number) iterator.next()).intValue();
      // Non-connectable with a 60000 ms timeout, so each timed advertisement ends by itself after
      // one minute; mode and power come from the config.
      AdvertiseSettings settings = new AdvertiseSettings.Builder()
          .setAdvertiseMode(config.getAdvertiseMode())
          .setConnectable(false).setTimeout(60000)
          .setTxPowerLevel(config.getTxPowerLevel()).build();
      AdvertiseData data = this.buildAdvertiseData(config, serviceId);
      // A new callback per id, because stopAdvertising identifies each advertisement by its
      // callback.
      TimedCallback callback = new TimedCallback();
      this.advertiser.startAdvertising(settings, data, callback);
      callbacks.add(callback);
    }

    // The old list is replaced only after every start has been issued; the results arrive later
    // through TimedCallback.
    this.timedCallbacks = callbacks;
  }

  private final void startConnectableAdvertising() {
    AdvertiseConfig config = this.getConfig();
    CharSequence deviceName = config.getDeviceName();
    boolean nameIsEmpty;
    // A null or zero-length name leaves the adapter name unchanged, and the name is then also left
    // out of the advertisement data below.
    if (deviceName != null && deviceName.length() != 0) {
      nameIsEmpty = false;
    } else {
      nameIsEmpty = true;
    }

    if (!nameIsEmpty) {
      BluetoothManager manager = this.getBluetoothManager();
      BluetoothAdapter adapter = manager.getAdapter();
      adapter.setName(config.getDeviceName());
    }

    Iterable ids = config.getIds();
    ArrayList<AdvertiseCallback> callbacks = new ArrayList<>(CoroutineResultKt
        .collectionSizeOrDefault(ids, 10));
    Iterator iterator = ids.iterator();

    while (iterator.hasNext()) {
      int serviceId = ((Number) iterator.next()).intValue();
      // Connectable and with no timeout set, so these advertisements run until stop().
      AdvertiseSettings settings = (new AdvertiseSettings.Builder())
          .setAdvertiseMode(config.getAdvertiseMode())
          .setConnectable(true).setTxPowerLevel(config.getTxPowerLevel()).build();
      // Each id gets its own service UUID, derived from the base service UUID.
      UUID uuid = AdvertisementEncoder
          .uuidFromBaseName(config.getBaseServiceUuid(), serviceId);
      AdvertiseData.Builder builder = new AdvertiseData.Builder()
          .setIncludeDeviceName(!StringUtils.isEmpty(config.getDeviceName()))
          .setIncludeTxPowerLevel(true).addServiceUuid(new ParcelUuid(uuid));
      ConnectableCallback callback = new ConnectableCallback();
      // Encoded configs put the simple encoding as manufacturer data in the advertisement itself.
      // Otherwise the fuller encoding goes into a separate scan response, and the main packet
      // carries only the name, the power level and the UUID.
      if (config.isEncoded()) {
        byte[] encodedAdvertisement = AdvertisementEncoder
            .encodeSimple(config.getServiceIds(), config.getFlags());
        builder.addManufacturerData(config.getManufacturerId(), encodedAdvertisement);
        AdvertiseData data = builder.build();
        uuid.toString();
        HexUtils.toHex(encodedAdvertisement);
        this.advertiser.startAdvertising(settings, data, callback);
      } else {
        AdvertiseData data = builder.build();
        byte[] encodedAdvertisement = AdvertisementEncoder
            .encodeAdvertisement(config.getServiceIds(), config.getFlags(),
                config.getIntA(), config.getIntB(), config.getIntC(),
                config.getIntD(), config.isFlagA(), config.isEncoded(),
                config.isFlagB(), config.getIntE(), config.getIntF());
        uuid.toString();
        HexUtils.toHex(encodedAdvertisement);
        AdvertiseData scanResponse = new AdvertiseData.Builder()
            .addManufacturerData(this.getConfig().getManufacturerId(), encodedAdvertisement)
            .build();
        this.advertiser.startAdvertising(settings, data, scanResponse, callback);
      }

      callbacks.add(callback);
    }

    this.connectableCallbacks = callbacks;
  }

  @Override
  public final void onEvent(Object ignored) {
    if (this.isAdvertising()) {
      this.restartAdvertising();
    }

  }

  @Override
  public final boolean start() {
    this.timer.start();
    this.startConnectableAdvertising();
    if (this.getConfig().isTimedEnabled()) {
      this.startTimedAdvertising();
    }

    return true;
  }

  @Override
  public final boolean stop() {
    // Stops both kinds even when timed advertising was never enabled; an empty list only notifies
    // the base class.
    this.timer.stop();
    this.stopConnectableAdvertising();
    this.stopTimedAdvertising();
    return true;
  }

  @Override
  public final boolean isBleAvailable() {
    // Reports only whether Bluetooth is enabled for this context, as BleSupportHelper decides.
    return BleSupportHelper.isBleEnabled(this.getContext());
  }

  static {
    long millis = TimeUnit.MINUTES.toMillis(10L);
    timeoutMillis = millis;
  }

  /**
   * Holds no state; only the static companion instance is ever created.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }


  /**
   * Inner class so it can reach the enclosing Advertiser; success and failure go to the timed
   * handlers.
   */
  public final class TimedCallback extends AdvertiseCallback {

    @Override
    public final void onStartSuccess(AdvertiseSettings settingsInEffect) {
      Advertiser.this.handleTimedStarted();
      Advertiser.getLogger();
    }

    @Override
    public final void onStartFailure(int errorCode) {
      Advertiser.getLogger();
      AdvertisementErrorCodeUtils.asString(errorCode);
      Advertiser.this.handleTimedFailure();
    }
  }

  /**
   * Inner class reporting to the connectable handlers of the enclosing Advertiser; one instance
   * exists per connectable advertisement.
   */
  public final class ConnectableCallback extends AdvertiseCallback {

    @Override
    public final void onStartSuccess(AdvertiseSettings settingsInEffect) {
      Advertiser.this.handleConnectableStarted();
      Advertiser.getLogger();
    }

    @Override
    public final void onStartFailure(int errorCode) {
      Advertiser.getLogger();
      AdvertisementErrorCodeUtils.asString(errorCode);
      Advertiser.this.handleConnectableFailure();
    }
  }
}
