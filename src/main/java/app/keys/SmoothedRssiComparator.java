package app.keys;

import h.r.b.Intrinsics;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt___ComparisonsJvmKt;

// Orders endpoints by descending smoothed RSSI.
public final class SmoothedRssiComparator<T> implements Comparator<T> {

  @Override
  public final int compare(T result, T endPoint) {
    DeviceEndpoint second = (DeviceEndpoint) endPoint;
    Intrinsics.checkExpressionValueIsNotNull(second, StringDecoder.decodeShort("", '\u00d5', '\u0003'));
    Integer secondRssi = second.getRssiTracker().getSmoothedRssi();
    DeviceEndpoint first = (DeviceEndpoint) result;
    Intrinsics.checkExpressionValueIsNotNull(first, StringDecoder.decodeShort("", '\u00e2', '\u0001'));
    return ComparisonsKt___ComparisonsJvmKt.U(secondRssi, first.getRssiTracker().getSmoothedRssi());
  }
}
