/*
 * Gives callers a BaseAdvertiser without naming the concrete class. The static create forwards to
 * the companion, which builds an Advertiser from the same four arguments on every call.
 */
package app.keys;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AdvertiserFactory {

  public static final Companion companion = new Companion((DefaultConstructorMarker)null);

  public static final BaseAdvertiser create(Context context,
      ConnectionSettings settings, AdvertiseConfig config,
      AdvertiseListener listener) {
    return companion.create(context, settings, config, listener);
  }

  public static final class Companion {
    private Companion() {
    }

    /**
     * No checks or branching; every argument goes straight to the Advertiser constructor.
     */
    public final BaseAdvertiser create(Context context,
        ConnectionSettings settings, AdvertiseConfig config,
        AdvertiseListener listener) {
      return new Advertiser(context, settings, config, listener);
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
