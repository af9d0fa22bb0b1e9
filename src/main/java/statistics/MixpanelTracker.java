package statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbevia.origo.statistics.StatisticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import statistics.personalization.PersonalizationEvent;

/**
 * Analytics tracker. Each event is recorded with the registered super properties, its attributes, its counts and,
 * when its timer was started, its duration. The analytics server is not part of this app: recorded events stay in
 * events.
 */
public class MixpanelTracker implements Tracker {
    public final Context context;
    public final Mixpanel mixpanel = new Mixpanel();
    public final AppIdStore appIdStore = new AppIdStore();
    public final List<JSONObject> events = new ArrayList<>();
    public final String appId;
    public final String version;
    public final String deviceInfo;
    public final String apiVersion;

    public MixpanelTracker(Context context, String appId, String version, String deviceInfo, String apiVersion) {
        this.context = context;
        this.appId = appId;
        this.version = version;
        this.deviceInfo = deviceInfo;
        this.apiVersion = apiVersion;
    }

    public void sendAppInfo() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("App ID", appId);
        properties.put("App version", version);
        properties.put("Device", deviceInfo);
        properties.put("SDK version", apiVersion);
        mixpanel.registerProperties(properties);
    }

    @Override
    public void track(StatisticsEvent event) {
        record(event, null);
    }

    public void trackPersonalization(PersonalizationEvent event) {
        track(event);
    }

    public void trackWithNetworkStatus(StatisticsEvent event) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        record(event, network != null && network.isConnected() ? "Connected" : "Not connected");
    }

    public final synchronized void record(StatisticsEvent event, String networkStatus) {
        String name = ((BaseEvent) event).type.label;
        try {
            JSONObject properties = new JSONObject(mixpanel.superProperties);
            for (Map.Entry<String, Object> attribute : ((BaseEvent) event).attributes.entrySet()) {
                properties.put(attribute.getKey(), JSONObject.wrap(attribute.getValue()));
            }
            for (Map.Entry<String, ? extends Number> count : event.getCounts().entrySet()) {
                properties.put(count.getKey(), count.getValue());
            }
            if (networkStatus != null) {
                properties.put("Network status", networkStatus);
            }
            Long start = mixpanel.timedEvents.remove(name);
            if (start != null) {
                properties.put("$duration", (System.currentTimeMillis() - start) / 1000.0);
            }
            events.add(new JSONObject().put("event", name).put("properties", properties));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Super properties, event timers and the user's profile properties.
     */
    public static class Mixpanel {
        public final Map<String, Object> superProperties = new HashMap<>();
        public final Map<String, Long> timedEvents = new HashMap<>();
        public final People people = new People();

        public synchronized void timeEvent(String eventName) {
            timedEvents.put(eventName, System.currentTimeMillis());
        }

        public synchronized void registerProperties(Map<String, Object> properties) {
            superProperties.putAll(properties);
        }
    }

    public static class People {
        public final Map<String, Object> properties = new HashMap<>();

        public synchronized void set(String property, Object value) {
            properties.put(property, value);
        }
    }
}
