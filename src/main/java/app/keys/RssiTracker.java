/*
 * Tracks a signal-strength stream: each sample passes through a signal filter, is offset by a
 * sensitivity value, and its timestamp joins a queue holding the latest 50.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.filter.AmnesiacArmaSignalFilter;
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Queue;

public final class RssiTracker {

  public static final int MAX_SAMPLES = 50;

  private static final int DEFAULT_RSSI = -127;

  private final SignalFilter signalFilter;

  private final Queue<Long> timestamps;

  private long lastTimestamp;

  private int lastRssi;

  private int smoothedRssi;

  public final Collection<Long> getTimestamps() {
    return timestamps;
  }

  public final long getLastTimestamp() {
    return lastTimestamp;
  }

  public final int getLastRssi() {
    return lastRssi;
  }

  public final int getSmoothedRssi() {
    return smoothedRssi;
  }

  public RssiTracker() {
    this(new AmnesiacArmaSignalFilter(0.6, 2000L));
  }

  public RssiTracker(SignalFilter signalFilter) {
    this.timestamps = new ArrayDeque<>(50);
    this.signalFilter = signalFilter;
    this.smoothedRssi = -127;
  }

  /**
   * The filter output is truncated to int before the offset is added; for example, a filtered
   * -70.8 becomes -70, and an offset of 5 gives -65.
   */
  public final void addSample(int rssi, long timestamp, RssiSensitivity sensitivity) {
    this.lastTimestamp = timestamp;
    int filtered = (int) this.signalFilter.filter(rssi);
    this.smoothedRssi = sensitivity.value() + filtered;
    this.lastRssi = rssi;
    this.timestamps.add(timestamp);
    // Removing the head after each add caps the queue at 50 by dropping the oldest timestamp.
    if (this.timestamps.size() > 50) {
      this.timestamps.remove();
    }
  }
}
