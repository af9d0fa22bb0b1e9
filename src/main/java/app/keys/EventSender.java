package app.keys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter;

import h.r.b.DefaultConstructorMarker;
import h.r.b.Intrinsics;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EventSender
    implements EventProcessor {

  private static final String tagPrefix = StringDecoder.decode("", 'F', '\r', '\u0001');

  private static final String prefsKey = StringDecoder.decodeShort("", 'Q', '\u0004');

  public static final Companion companion = new Companion(null);

  private static final Logger log = LoggerFactory.getLogger(EventSender.class);

  private final SharedPreferences prefs;

  private final HttpClient api;

  private final String endpointUrl;

  private final Executor executor;

  private ValidEventFilter eventFilter;

  public EventSender(Context context, String clientId) {
    this(context, clientId, preferencesOf(context, clientId), new DefaultHttpClient(null, 0, 0, 0, false, 31, null),
        null, null, 48, null);
  }

  public EventSender(Context context, String clientId, SharedPreferences prefs, HttpClient api,
      String endpointUrl, Executor executor) {
    Intrinsics.checkParameterIsNotNull(context, StringDecoder.decodeShort("", '\u00f4', '\u0001'));
    Intrinsics.checkParameterIsNotNull(clientId, StringDecoder.decodeShort("", '7', '\u0001'));
    Intrinsics.checkParameterIsNotNull(prefs, StringDecoder.decodeShort("", '\u00e4', '\u0004'));
    Intrinsics.checkParameterIsNotNull(api, StringDecoder.decodeShort("", '{', '\u0005'));
    Intrinsics.checkParameterIsNotNull(executor, StringDecoder.decode("", '\u00f1', '\u00cb', '\0'));
    this.prefs = prefs;
    this.api = api;
    this.endpointUrl = endpointUrl;
    this.executor = executor;
    Set<String> stringSet = prefs.getStringSet(StringDecoder.decode("",
        '\u00ea', '\u0010', '\u0001'), defaultEvents());
    if (stringSet == null) {
      Intrinsics.throwNpe();
      throw null;
    }
    eventFilter = new ValidEventFilter(stringSet);
    fetchEventFilter();
  }

  public EventSender(Context context, String clientId, SharedPreferences prefs, HttpClient api, String endpointUrl,
      Executor executor, int defaultsMask, DefaultConstructorMarker marker) {
    this(context, clientId, prefs, api, defaultEndpointUrl(context, clientId, endpointUrl, defaultsMask),
        defaultExecutor(executor, defaultsMask));
  }

  // Checks the arguments and loads the shared preferences.
  private static SharedPreferences preferencesOf(Context context, String clientId) {
    Intrinsics.checkParameterIsNotNull(context, StringDecoder.decodeShort("", '\u0006', '\u0002'));
    Intrinsics.checkParameterIsNotNull(clientId, StringDecoder.decode("", 't', '\u001b', '\u0002'));
    SharedPreferences preferences = PreferenceStore.get(context);
    Intrinsics.checkExpressionValueIsNotNull(preferences, StringDecoder.decodeShort("", 'j', '\u0002'));
    return preferences;
  }

  private static String defaultEndpointUrl(Context context, String clientId, String endpointUrl, int defaultsMask) {
    String url;
    if ((defaultsMask & 0x10) != 0) {
      Companion companionInstance = EventSender.companion;
      String baseUrl = ServerConfig.baseUrl(context);
      Intrinsics.checkExpressionValueIsNotNull(baseUrl, StringDecoder.decodeShort("", '\u0096', '\u0003'));
      url = Companion.access$buildUrl(companionInstance, baseUrl, clientId);
    } else {
      url = endpointUrl;
    }
    return url;
  }

  private static Executor defaultExecutor(Executor executor, int defaultsMask) {
    Executor result;
    if ((defaultsMask & 0x20) != 0) {
      result = AsyncTask.THREAD_POOL_EXECUTOR;
      Intrinsics.checkExpressionValueIsNotNull(result, StringDecoder.decodeShort("", 'o', '\u0003'));
    } else {
      result = executor;
    }
    return result;
  }

  // Keys of all known event types.
  private final Set<String> defaultEvents() {
    HashSet<String> set = new HashSet<>();
    Event.Type[] types = Event.Type.values();
    for (int i = 0; i < 19; i++) {
      set.add(types[i].getKey());
    }
    return set;
  }

  public static final SharedPreferences access$getPrefs$p(EventSender sender) {
    return sender.prefs;
  }

  public static final void access$setEventFilter$p(EventSender sender, ValidEventFilter eventFilter) {
    sender.eventFilter = eventFilter;
  }

  private final void execute(AsyncTask<Void, Void, ?> task) {
    task.executeOnExecutor(executor, new Void[0]);
  }

  public static final Logger access$getLog$cp() {
    return log;
  }

  public static final ValidEventFilter access$getEventFilter$p(EventSender sender) {
    return sender.eventFilter;
  }

  private final void fetchEventFilter() {
    try {
      String endpointUrl = this.endpointUrl;
      if (endpointUrl == null) {
        return;
      }
      EventFilterParser parser = EventFilterParser.INSTANCE;
      execute(RequestTasks.create(api.request(endpointUrl,
          HttpClient.Method.GET), parser, new EventFilterCallback(this)));
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  @Override
  public final List<Event> filterEvents(Iterable<? extends Event> iterable) {
    Intrinsics.checkParameterIsNotNull(iterable, StringDecoder.decodeShort("", '\u00c9', '\u0003'));
    return EventProcessor.DefaultImpls.filterEvents(this, iterable);
  }

  @Override
  public final Event filterEvent(Event event) {
    Intrinsics.checkParameterIsNotNull(event, StringDecoder.decodeShort("", '\u00cb', '\0'));
    String key = event.getType().getKey();
    if (eventFilter.getEvents().contains(key)) {
      return event;
    }
    return null;
  }

  // Rethrows any throwable without wrapping checked exceptions.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public static final String access$buildUrl(Companion companion, String baseUrl, String clientId) {
      return companion.buildUrl(baseUrl, clientId);
    }

    private final String buildUrl(String baseUrl, String clientId) {
      String path = devicePath(clientId);
      String url = null;
      try {
        URL base = new URL(baseUrl);
        url = new URI(base.getProtocol(), null, base.getHost(), base.getPort(), base.getPath() + path, null, null)
            .toURL().toExternalForm();
      } catch (MalformedURLException | URISyntaxException e) {
        EventSender.access$getLog$cp();
      }
      return url;
    }

    private final String devicePath(String clientId) {
      return new StringBuilder(StringDecoder.decode("", '\u0010', '\u00e3', '\u0002'))
          .append(Build.MANUFACTURER).append('/').append(Build.MODEL).append('/')
          .append(Build.VERSION.RELEASE)
          .append(StringDecoder.decodeShort("", '\u00b3', '\u0005'))
          .append(clientId).append('/').toString();
    }
  }
}
