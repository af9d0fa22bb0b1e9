package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import h.r.b.DefaultConstructorMarker;
import h.r.b.Intrinsics;

import kotlin.Pair;

public final class ReasonEvent
    extends StatEvent {

  private static String codeKey;

  private static String reasonKey;

  public static final Companion companion;

  static {
    codeKey = StringDecoder.decodeShort("", '\u0086', '\0');
    reasonKey = StringDecoder.decodeShort("", '\u00bb', '\u0001');
    companion = new Companion(null);
    codeKey = StringDecoder.decodeShort("", '\u00be', '\u0002');
    reasonKey = StringDecoder.decode("", ':', 'F', '\u0003');
  }

  public ReasonEvent(int reasonCode) {
    super(Event.Type.REASON, pairs(reasonCode, 0));
  }

  public ReasonEvent(int reasonCode, InternalErrorCode reason) {
    super(Event.Type.REASON, reasonPairs(reasonCode, reason));
  }

  private static Pair[] reasonPairs(int reasonCode, InternalErrorCode reason) {
    Intrinsics.checkParameterIsNotNull(reason, StringDecoder.decode("", '\\', '\u00fe', '\0'));
    return pairs(reasonCode, reason.name());
  }

  private static Pair[] pairs(int reasonCode, Object reason) {
    return new Pair[]{new Pair<>(codeKey, Integer.valueOf(reasonCode)), new Pair<>(reasonKey, reason)};
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
