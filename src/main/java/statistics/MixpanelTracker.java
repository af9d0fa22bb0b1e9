/*
 * Sends analytics events to Mixpanel through an instance created with the token from the app's
 * metadata. sendAppInfo registers the app id, version, device and SDK version as super properties,
 * which the library attaches to events tracked later. track and trackPersonalization reach record
 * without a network status. trackWithNetworkStatus first reads the active network and adds
 * "Connected" or "Not connected". record casts every event to BaseEvent to read its attributes and
 * type label, so only BaseEvent subclasses can be tracked.
 */
package statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.selbevia.origo.statistics.StatisticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import statistics.personalization.PersonalizationEvent;
import welbemex.kurogo.application.KurogoApplication;

/**
 * Analytics tracker on Mixpanel, the project of the manifest's mixpanelToken. Each event goes with its attributes, its
 * counts and, where asked for, the network status; the library adds the registered super properties and, when the
 * event's timer was started, its duration.
 */
public class MixpanelTracker implements Tracker {
    public final Context context;
    public final MixpanelAPI mixpanel;
    public final AppIdStore appIdStore = new AppIdStore();
    public final String appId;
    public final String version;
    public final String deviceInfo;
    public final String apiVersion;

    public MixpanelTracker(Context context, String appId, String version, String deviceInfo, String apiVersion) {
        this.context = context;
        this.mixpanel = MixpanelAPI.getInstance(context, KurogoApplication.getApplication().getTrimmedMetaData("mixpanelToken"), false);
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
        // These properties are added to each event this instance tracks afterwards.
        mixpanel.registerSuperPropertiesMap(properties);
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
        // A missing ConnectivityManager or no active network both count as "Not connected".
        record(event, network != null && network.isConnected() ? "Connected" : "Not connected");
    }

    public final void record(StatisticsEvent event, String networkStatus) {
        try {
            JSONObject properties = new JSONObject();
            for (Map.Entry<String, Object> attribute : ((BaseEvent) event).attributes.entrySet()) {
                // wrap turns lists, such as UnlockEvent's credentialSnHashes, into JSON arrays.
                properties.put(attribute.getKey(), JSONObject.wrap(attribute.getValue()));
            }
            for (Map.Entry<String, ? extends Number> count : event.getCounts().entrySet()) {
                // Counts are put after the attributes, so a count overwrites an attribute with the
                // same key; UnlockEvent adds "Unlock count": 1 here.
                properties.put(count.getKey(), count.getValue());
            }
            if (networkStatus != null) {
                // Network status goes in last and overrides any attribute of that name.
                properties.put("Network status", networkStatus);
            }
            mixpanel.track(((BaseEvent) event).type.label, properties);
        } catch (JSONException e) {
            // A JSONException, such as one caused by a NaN or infinite number, is printed, and the
            // event is not sent.
            e.printStackTrace();
        }
    }
}
