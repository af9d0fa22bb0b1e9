package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import h.r.b.DefaultConstructorMarker;
import h.r.b.Intrinsics;

import java.util.Collections;
import java.util.Map;

import kotlin.Pair;

public final class ErrorEvent
    extends StatEvent {

  private static String codeKey;

  private static String messageKey;

  private static String countKey;

  public static final Companion companion;

  static {
    codeKey = StringDecoder.decode("", '\u000b', '\u00c8', '\u0003');
    messageKey = StringDecoder.decodeShort("", '4', '\u0004');
    countKey = StringDecoder.decode("", '~', 'w', '\u0002');
    companion = new Companion(null);
    codeKey = StringDecoder.decodeShort("", 'J', '\0');
    messageKey = StringDecoder.decodeShort("", '\u00b0', '\u0002');
    countKey = StringDecoder.decode("",
        '\u00db', 'v', '\u0001');
  }

  public ErrorEvent(ApiException exception, Integer line) {
    super(Event.Type.ERROR, errorPairs(exception, line));
  }

  public ErrorEvent(ApiException exception) {
    this(exception, null);
  }

  private static Pair[] errorPairs(ApiException exception, Integer line) {
    Pair[] pairs = new Pair[2];
    StringBuilder builder = new StringBuilder();
    String code = "";
    StringBuilder withLine = builder.append(line == null ? ""
        : new StringBuilder(StringDecoder.decode("", '\u008b', '#', '\u0003'))
        .append(line).append(StringDecoder.decodeShort("", '\u00bb', '\u0002')).toString());
    String text;
    if (exception == null || (text = ApiExceptions.describe(exception)) == null) {
      text = "";
    }
    String message = withLine.append(text).toString();
    pairs[0] = new Pair<>(messageKey, message);
    if (exception != null) {
      InternalErrorCode errorCode = exception.getErrorCode();
      if (errorCode != null) {
        String name = errorCode.name();
        if (name != null) {
          code = name;
        }
      }
    }
    pairs[1] = new Pair<>(codeKey, code);
    return pairs;
  }

  @Override
  public final Map<String, Number> getNumbers() {
    Map<String, Number> map = Collections.singletonMap(countKey, Integer.valueOf(1));
    Intrinsics.checkExpressionValueIsNotNull(map, StringDecoder.decodeShort("",
        '\u009f', '\u0005'));
    return map;
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
