package app.keys;

import android.bluetooth.le.ScanResult;

import h.r.b.Intrinsics;

import java.util.Comparator;

public final class RssiComparator<T>
    implements Comparator<ScanResult> {

  public static final RssiComparator INSTANCE = new RssiComparator<>();

  @Override
  public final int compare(ScanResult result1, ScanResult result2) {
    Intrinsics.checkExpressionValueIsNotNull(result1, StringDecoder.decode("", '\u00bd', 'd', '\0'));
    int rssi = result1.getRssi();
    Intrinsics.checkExpressionValueIsNotNull(result2, StringDecoder.decode("", '\u0097', '\u00ff', '\u0003'));
    return rssi - result2.getRssi();
  }
}
