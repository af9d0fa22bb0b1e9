package app.keys;

import h.r.b.DefaultConstructorMarker;
import h.r.b.Intrinsics;

import java.util.List;

import kotlin.Pair;

public final class EventListEvent
    extends StatEvent {

  public static final String eventsKey = StringDecoder.decode("", '\u00f0',
      'u', '\u0001');

  public static final Companion companion = new Companion(null);

  public EventListEvent(List<String> events) {
    super(Event.Type.EVENT_LIST, eventsPairs(events));
  }

  private static Pair[] eventsPairs(List<String> events) {
    Intrinsics.checkParameterIsNotNull(events, StringDecoder.decode("",
        'q', 'U', '\u0002'));
    return new Pair[]{new Pair<>(StringDecoder.decodeShort("", '\u0092',
        '\u0004'), events)};
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
