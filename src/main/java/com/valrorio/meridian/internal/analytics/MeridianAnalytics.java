/*
 * Collects analytics events for the SDK and queues them in a Keen client, which later uploads
 * them. Each log method builds a nested "payload" map and passes it to sendCollectionEvent, which
 * wraps it in a KeenEvent and posts it on the static EventBus. The registered instance's onEvent
 * writes context, schema and collection into the client's shared global properties, then keeps a
 * snapshot on the event. A background QueueEventTask puts that snapshot back before queueing.
 * Nothing works until initKeen has run, and the static location, org, map and app fields are
 * global state read when each event is dispatched.
 */
package com.valrorio.meridian.internal.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.os.ConfigurationCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.campaigns.CampaignsService;
import com.valrorio.meridian.internal.util.ConfigReader;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.AnalyticsAccessTokenRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.AppLifecycleListener;
import com.valrorio.meridian.util.Strings;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;


import app.analytics.AnalyticsErrorListener;

import io.keen.client.android.AndroidKeenClientBuilder;
import io.keen.client.java.KeenClient;
import io.keen.client.java.KeenProject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
    How to add new analytics event:
        1. Make a new 'log' method
        2. Get map info using #getMapInfo if event contains map info
        3. Get location info using #getLocationInfo if event contains location info
        4. Create map for business event
            * Put map info if event contains map info
            * Put location info if event contains location info
        5. Create map to wrap the business event in 'payload'
        6. Send to Keen by using #sendCollectionEvent
            * Add EventType enum into collections if creating new collection
    */

public class MeridianAnalytics {
    /**
     * Shared logger; the static initializer also uses it to report a missing dependency class.
     */
    public static final MeridianLogger logger = MeridianLogger.forTag("MeridianAnalytics");
    public static final String ACTIVE_CAMPAIGN = "active";
    public static final String PASSIVE_CAMPAIGN = "passive";

    /**
     * Stays null when the static initializer cannot load a required class, and isAnalyticsEnabled
     * then turns every public entry point into a no-op.
     */
    public static MeridianAnalytics instance = null;
    /**
     * Built once in initKeen; every queueing, global-property and event-store call goes through
     * this single client.
     */
    public static KeenClient client;
    /**
     * Location and org context read by getLocationInfo each time an event is dispatched, so an
     * event carries whatever values are set when it reaches onEvent.
     */
    public static String locationId;
    public static String orgId;
    public static String locationName;
    public static String orgName;
    public static String mapId;
    /**
     * Placemark and map endpoints kept by their setters; the six-argument logDirectionsEvent
     * forwards all four, and the eight-argument one forwards only the placemarks.
     */
    public static String fromPlacemarkId;
    public static String toPlacemarkId;
    public static String fromMapId;
    public static String toMapId;
    /**
     * A non-empty token stops setAccessTokenAndSendEvent from requesting another one.
     */
    public static String accessToken;
    /**
     * Passed with lifecycle events as their open URL.
     */
    public static String url;
    /**
     * Set in initKeen and added to the context only for collections that get the full global
     * properties.
     */
    public static String anonymousId;


    /**
     * Each constant pairs a category name, passed into each event's business map, with the Keen
     * collection the event is queued in.
     */
    public enum EventType {
        ENGAGEMENT("App Engagement", "user_engagement"),
        SESSION("Session", "sessions"),
        CAMPAIGN("Campaigns", "campaigns"),
        DIRECTIONS("Directions", "directions"),
        MAPS("Maps", "maps"),
        HEATMAPS("Heatmaps", "heatmaps"),
        SEARCH("Search", "search"),
        LOCATIONSHARING("Location Sharing", "location_sharing"),
        LIFECYCLE("Lifecycle Events", "lifecycle"),
        SCREENVIEW("Screen View", "screenviews");

        public String collectionName;
        public String categoryName;

        EventType(String category, String collection) {
            this.categoryName = category;
            this.collectionName = collection;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCollectionName() {
            return collectionName;
        }
    }

    static {
        // Holds the class being probed, so that if Class.forName fails the log message names the
        // class that was missing.
        String clsName = null;
        try {

            List<String> classes = new ArrayList<>();
            classes.add("io.keen.client.java.KeenClient");
            classes.add("androidx.lifecycle.ProcessLifecycleOwner");

            // Every listed class must load before the instance is created; the first failure skips
            // the assignment and leaves analytics disabled.
            for (String cls : classes) {
                clsName = cls;
                Class.forName(cls);
            }
            instance = new MeridianAnalytics();
        } catch(ClassNotFoundException exception) {
            logger.d(clsName + " not found, events will not be reported.");
        }

    }

    @SuppressWarnings("FieldCanBeLocal")
    public static String flavor;
    /**
     * Defaults reported in the app info of every event until the matching setters replace them.
     */
    public static String appType = "SDK";
    @SuppressWarnings("FieldMayBeFinal")
    public static String namespace = "com.valrorio.meridian";
    public static String version = "5.10.0";

    /**
     * Must run before any event is logged, since postEvent, sendQueuedEvents and onEvent all
     * return early while KeenClient is not initialized.
     */
    public static void initKeen(Context context) {
        if (instance == null) return;

        // The build flavor becomes the app name in getAppInfo once it is split into words there.
        flavor = ConfigReader.getStringBuildConfig(context, "FLAVOR", "");
        // The client is given a KeenHttpHandler instead of the library default.
        client = new AndroidKeenClientBuilder(context).withHttpHandler(new KeenHttpHandler()).build();
        anonymousId = CampaignsService.getDeviceId(context);
        // Registers the client globally; from here on KeenClient.isInitialized lets the event path
        // proceed.
        KeenClient.initialize(client);
        KeenProject project = new KeenProject("fake_project_id", "fake_write_key", "fake_read_key");
        // ClearEventsTask looks up stored events by the same project id string given here, so the
        // two must stay in step.
        client.setDefaultProject(project);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
        // Subscribes instance.onEvent to KeenEvents; postEvent only delivers events once this
        // registration has happened.
        EventBus.instance.register(instance);
    }

    /**
     * Both the static initializer's class check and the shared Meridian setting must allow
     * analytics.
     */
    public static boolean isAnalyticsEnabled() {
        return instance != null && Meridian.getShared().shouldUseAnalytics();
    }

    /**
     * Only reached through sendCollectionEvent here; the bus hands the event to the subscribed
     * onEvent.
     */
    public static void postEvent(BaseEvent event) {
        if (!isAnalyticsEnabled()) return;
        if (!KeenClient.isInitialized()) return;
        logger.d("Posting analytics event: %s", event.toString());
        EventBus.instance.post(event);
    }

    /**
     * Starts the client's asynchronous upload of events already queued by QueueEventTask.
     */
    public static void sendQueuedEvents() {
        if (!KeenClient.isInitialized()) return;
        if (!isAnalyticsEnabled()) return;
        client.sendQueuedEventsAsync();
    }

    public static void setFromPlacemarkId(String newFromPlacemarkId) {
        if (!isAnalyticsEnabled()) return;
        fromPlacemarkId = newFromPlacemarkId;
    }

    public static void setToPlacemarkId(String newToPlacemarkId) {
        if (!isAnalyticsEnabled()) return;
        toPlacemarkId = newToPlacemarkId;
    }

    public static void setFromMapId(String newFromMapId) {
        if (!isAnalyticsEnabled()) return;
        fromMapId = newFromMapId;
    }

    public static void setToMapId(String newToMapId) {
        if (!isAnalyticsEnabled()) return;
        toMapId = newToMapId;
    }

    /**
     * Takes the new value but stores nothing; the app name always comes from the flavor read in
     * initKeen.
     */
    public static void setAppName(String newFlavor) {
        if (!isAnalyticsEnabled()) return;
    }

    public static void setAppType(String newAppType) {
        if (!isAnalyticsEnabled()) return;
        appType = newAppType;
    }

    public static void setAppVersion(String newVersion) {
        if (!isAnalyticsEnabled()) return;
        version = newVersion;
    }

    public static void setUrl(String newUrl) {
        if (!isAnalyticsEnabled()) return;
        url = newUrl;
    }

    public static void setMapId(String newMapId) {
        if (!isAnalyticsEnabled()) return;
        mapId = newMapId;
    }

    /**
     * Unlike the other entry points, this checks only client initialization and not
     * isAnalyticsEnabled.
     */
    public static void clearEvents() {
        if (!KeenClient.isInitialized()) return;
        new ClearEventsTask().execute();
    }

    public static void setAccessToken(String newToken) {
        if (!isAnalyticsEnabled()) return;
        accessToken = newToken;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setNamespace(String newNamespace) {
        if (!isAnalyticsEnabled()) return;
        namespace = newNamespace;
    }

    public static void setLocationName(String newLocationName) {
        if (!isAnalyticsEnabled()) return;
        locationName = newLocationName;
    }

    public static void setOrgName(String newOrgName) {
        if (!isAnalyticsEnabled()) return;
        orgName = newOrgName;
    }

    public static void setOrgId(String newOrgId) {
        if (!isAnalyticsEnabled()) return;
        orgId = newOrgId;
    }

    /**
     * A session start is logged when the stored id is null or empty or differs from newId; for
     * example, going from "A" to "B" logs one, while setting "B" again logs none.
     */
    public static void setLocationId(String newId) {
        if (!isAnalyticsEnabled()) return;

        if (Strings.isNullOrEmpty(locationId) || !locationId.equals(newId)) {
            // Logged before the field is reassigned, so location info gathered while this event is
            // dispatched still carries the previous id.
            logLifeCycleEvent("session_start", "Session Start");
        }

        locationId = newId;

        // A null or empty id discards every stored event through ClearEventsTask.
        if (Strings.isNullOrEmpty(newId)) {
            clearEvents();
        }
    }

    /**
     * Sent to the screenviews collection; the screen name is added only when it is non-empty, yet
     * the event is sent either way.
     */
    public static void logScreenEvent(String screenName) {
        if (!isAnalyticsEnabled()) return;

        EventType eventType = EventType.SCREENVIEW;
        Map<String, Object> business = AnalyticsEventUtils.b("screenview",
                                                            "Screen View",
                                                             eventType.getCategoryName());

        // An empty map from AnalyticsEventUtils.b drops the event; the same guard appears in every
        // log method that calls it.
        if (business.size() > 0) {
            HashMap<String, Object> screenEvent = new HashMap<>(business);
            Map<String, Object> payload = new HashMap<>();

            if (!Strings.isNullOrEmpty(screenName)) {
                screenEvent.put("screenName", screenName);
            }

            payload.put("payload", screenEvent);
            sendCollectionEvent(eventType.getCollectionName(), payload, AnalyticsEventUtils.a());
        }
    }

    /**
     * Uses the static fromMapId and toMapId, so setFromMapId and setToMapId must be called before
     * this overload.
     */
    public static void logDirectionsEvent(String eventName,
                                   String pathfindingId,
                                   float startCoordX,
                                   float startCoordY,
                                   float endCoordX,
                                   float endCoordY) {
        if (!isAnalyticsEnabled()) return;

        AnalyticsEventUtils.d(eventName, pathfindingId, fromPlacemarkId, toPlacemarkId, startCoordX, startCoordY, endCoordX, endCoordY, fromMapId, toMapId);
    }

    /**
     * Same as the overload above but takes the map ids from its arguments; the placemark ids still
     * come from the static fields.
     */
    public static void logDirectionsEvent(String eventName,
                                   String pathfindingId,
                                   float startCoordX,
                                   float startCoordY,
                                   float endCoordX,
                                   float endCoordY,
                                   String startMapId,
                                   String endMapId) {
        if (!isAnalyticsEnabled()) return;

        AnalyticsEventUtils.d(eventName, pathfindingId, fromPlacemarkId, toPlacemarkId, startCoordX, startCoordY, endCoordX, endCoordY, startMapId, endMapId);
    }

    /**
     * Only "tile_pressed" and "tabbar_pressed" are handled; any other name sends nothing, and a
     * null name throws because switch calls equals on the string.
     */
    public static void logUserEngagementEvent(String eventName, String relatedId) {
        if (!isAnalyticsEnabled()) return;

        switch (eventName) {
            case "tile_pressed": {
                EventType eventType = EventType.ENGAGEMENT;
                Map<String, Object> business = AnalyticsEventUtils.b("tile_pressed",
                                                                    "Tile Pressed",
                                                                    eventType.getCategoryName());
                if (business.size() > 0) {
                    HashMap<String, Object> tilePressedEvent = new HashMap<>(business);
                    Map<String, Object> payload = new HashMap<>();

                    // The event is sent only when relatedId is non-empty; otherwise the built maps
                    // are discarded.
                    if (!Strings.isNullOrEmpty(relatedId)) {
                        tilePressedEvent.put("tile", relatedId);
                        payload.put("payload", tilePressedEvent);
                        sendCollectionEvent(eventType.getCollectionName(), payload, AnalyticsEventUtils.a());
                    }
                }
                break;
            }

            case "tabbar_pressed": {
                EventType eventType = EventType.ENGAGEMENT;
                Map<String, Object> business = AnalyticsEventUtils.b("tabbar_pressed",
                                                                    "Tab Bar Pressed",
                                                                    eventType.getCategoryName());
                if (business.size() > 0) {
                    HashMap<String, Object> tabPressedEvent = new HashMap<>(business);
                    Map<String, Object> payload = new HashMap<>();

                    // Same rule as the tile case: no tab id, no event.
                    if (!Strings.isNullOrEmpty(relatedId)) {
                        tabPressedEvent.put("tab", relatedId);
                        payload.put("payload", tabPressedEvent);
                        sendCollectionEvent(eventType.getCollectionName(), payload, AnalyticsEventUtils.a());
                    }
                }
                break;
            }
        }
    }

    /**
     * The parameter hides the static mapId, so setMapId is what updates the shared field that
     * later events report as their map.
     */
    public static void logMapEvent(String mapId) {
        if (!isAnalyticsEnabled()) return;

        // Runs before getMapInfo so the event and its global properties describe the new map.
        setMapId(mapId);

        Map<String, Object> OtherProps = getMapInfo();

        EventType eventType = EventType.MAPS;
        Map<String, Object> business = AnalyticsEventUtils.b("map_view",
                                                            "Map View",
                                                            eventType.getCategoryName());

        if (business.size() > 0) {
            HashMap<String, Object> mapViewEvent = new HashMap<>(business);
            Map<String, Object> payload = new HashMap<>();

            // getMapInfo is empty only when the static mapId is null, in which case nothing is
            // sent.
            if (OtherProps.size() > 0) {
                mapViewEvent.put("map", OtherProps);

                payload.put("payload", mapViewEvent);
                sendCollectionEvent(eventType.getCollectionName(), payload, AnalyticsEventUtils.a());
            }
        }
    }

    /**
     * Sends only when beaconId, campaignId, triggerType and campaignType are all non-empty; each
     * early return below discards the partly built maps.
     */
    public static void logCampaignEvent(final String eventName, final String eventTitle, final String beaconId,
                                        final String campaignId, final String triggerType, final String campaignType,
                                        final long duration, final String bucket) {
        if (!isAnalyticsEnabled()) return;

        EventType eventType = EventType.CAMPAIGN;
        Map<String, Object> busicess = AnalyticsEventUtils.b(eventName, eventTitle, eventType.getCategoryName());

        if (busicess.size() > 0) {
            HashMap<String, Object> campaignEvent = new HashMap<>(busicess);
            Map<String, Object> payload = new HashMap<>();

            Map<String, Object> beacon = new HashMap<>();

            if (Strings.isNullOrEmpty(beaconId)) return;

            beacon.put("id", beaconId);
            campaignEvent.put("beacon", beacon);

            Map<String, Object> campaign = new HashMap<>();

            if (Strings.isNullOrEmpty(campaignId)) return;
            if (Strings.isNullOrEmpty(triggerType)) return;
            if (Strings.isNullOrEmpty(campaignType)) return;

            campaign.put("id", campaignId);
            campaign.put("triggerType", triggerType);
            campaign.put("campaignType", campaignType);

            campaignEvent.put("campaign", campaign);

            // eventName must be non-null here. Only exit_region events carry a dwellTime block,
            // made from the duration in minutes and its bucket label.
            if (eventName.equals("exit_region")) {
                Map<String, Object> dwellTime = new HashMap<>();
                dwellTime.put("inMinutes", duration);
                dwellTime.put("bucket", bucket);

                campaignEvent.put("dwellTime", dwellTime);
            }

            payload.put("payload", campaignEvent);

            sendCollectionEvent(eventType.getCollectionName(), payload, AnalyticsEventUtils.a());

        }
    }

    /**
     * annotationIds and titles are read only for the "cluster" type and must then be non-null;
     * other types use annotationId and title.
     */
    public static void logAnnotationTappedEvent(final String annotationType, final String annotationId,
                                                final String title, final List<String> annotationIds,
                                                final List<String> titles, final String mapId) {
        if (!isAnalyticsEnabled()) return;

        EventType eventType = EventType.MAPS;
        Map<String, Object> business = AnalyticsEventUtils.b("annotation_tapped",
                                                            "Annotation Tapped",
                                                            eventType.getCategoryName());

        if (business.size() > 0) {
            HashMap<String, Object> annotationEvent = new HashMap<>(business);
            Map<String, Object> payload = new HashMap<>();

            Map<String, Object> map = new HashMap<>();
            // Only a null mapId stops the event; an empty string is still sent as the map id.
            if (mapId == null) return;
            map.put("id", mapId);
            annotationEvent.put("map", map);

            Map<String, Object> annotation = new HashMap<>();
            if (Strings.isNullOrEmpty(annotationType)) return;
            // A cluster reports lists of ids and names and any other type reports a single id and
            // name; empty entries are left out, so the annotation map may be empty.
            if (annotationType.equals("cluster")) {
                if (annotationIds.size() > 0) annotation.put("ids", annotationIds);
                if (titles.size() > 0) annotation.put("names", titles);
            } else {
                if (!Strings.isNullOrEmpty(annotationId)) annotation.put("id", annotationId);
                if (!Strings.isNullOrEmpty(title)) annotation.put("name", title);
            }

            annotationEvent.put("annotation", annotation);
            annotationEvent.put("annotation_type", annotationType);

            payload.put("payload", annotationEvent);

            // Sent to the engagement collection, while the category is the maps one
            sendCollectionEvent(EventType.ENGAGEMENT.getCollectionName(), payload, AnalyticsEventUtils.a());
        }
    }

    /**
     * Checks the enable flag and then returns without building or sending anything.
     */
    public static void logHeatMapsEvent(PointF heatMapsCoordinate, String requestId) {
        if (!isAnalyticsEnabled()) return;

    }

    /**
     * The search event is sent even when the query is empty; the query key is simply left out.
     */
    public static void logSearchEvent(final String query) {
        if (!isAnalyticsEnabled()) return;

        EventType eventType = EventType.SEARCH;
        Map<String, Object> business = AnalyticsEventUtils.b("search_requested", "Search Requested", eventType.getCategoryName());

        if (business.size() > 0) {
            HashMap<String, Object> searchRequestedEvent = new HashMap<>(business);
            Map<String, Object> payload = new HashMap<>();

            if (!Strings.isNullOrEmpty(query)) {
                searchRequestedEvent.put("query", query);
            }

            payload.put("payload", searchRequestedEvent);

            sendCollectionEvent(eventType.getCollectionName(), payload, AnalyticsEventUtils.a());
        }

    }

    /**
     * The campaign block is attached only when all three values are non-empty; the event itself is
     * sent regardless.
     */
    public static void logNotificationTappedEvent(final String notificationId, final String triggerType,
                                                  final String campaignType) {
        if (!isAnalyticsEnabled()) return;

        EventType eventType = EventType.ENGAGEMENT;
        Map<String, Object> business = AnalyticsEventUtils.b("notification_tapped",
                                                            "Notification Tapped",
                                                            eventType.getCategoryName());

        if (business.size() > 0) {
            HashMap<String, Object> notificationTappedEvent = new HashMap<>(business);
            Map<String, Object> payload = new HashMap<>();

            HashMap<String, Object> campaign = new HashMap<>();

            if (!Strings.isNullOrEmpty(notificationId) && !Strings.isNullOrEmpty(triggerType)
                    && !Strings.isNullOrEmpty(campaignType)) {
                campaign.put("id", notificationId);
                campaign.put("campaignType", campaignType);
                campaign.put("triggerType", triggerType);

                notificationTappedEvent.put("campaign", campaign);
            }
            payload.put("payload", notificationTappedEvent);

            sendCollectionEvent(eventType.getCollectionName(), payload, AnalyticsEventUtils.a());
        }
    }

    /**
     * Unlike the other log methods, this uses AnalyticsEventUtils.c, which also takes the open URL
     * copied from the static url field.
     */
    public static void logLifeCycleEvent(final String eventName, final String eventTitle) {
        if (!isAnalyticsEnabled()) return;

        String openUrl = url;

        Map<String, Object> payload = new HashMap<>();

        EventType eventType = EventType.LIFECYCLE;
        Map<String, Object> business = AnalyticsEventUtils.c(eventName, eventTitle, eventType.getCategoryName(), openUrl);

        if (business.size() > 0) {
            payload.put("payload", business);

            sendCollectionEvent(eventType.getCollectionName(), payload, AnalyticsEventUtils.a());
        }
    }

    /**
     * The map from AnalyticsEventUtils.b is the whole payload; no other fields are added.
     */
    public static void logLocationSharingEvent(final String eventName, final String eventTitle) {
        if (!isAnalyticsEnabled()) return;

        Map<String, Object> payload = new HashMap<>();

        EventType eventType = EventType.LOCATIONSHARING;
        Map<String, Object> business = AnalyticsEventUtils.b(eventName, eventTitle, eventType.getCategoryName());

        if (business.size() > 0) {
            payload.put("payload", business);

            sendCollectionEvent(eventType.getCollectionName(), payload, AnalyticsEventUtils.a());
        }

    }

    /**
     * The map parameter is the outer map that holds the "payload" entry, not the inner business
     * map; it is queued later as the event body.
     */
    public static void sendCollectionEvent(String collectionName, Map<String, Object> business, String timestamp) {
        if (!isAnalyticsEnabled()) return;

        KeenEvent event = new KeenEvent();
        event.business = business;
        event.collection = collectionName;
        event.timestamp = timestamp;

        postEvent(event);
    }

    public static void setAccessTokenAndSendEvent(final boolean stateUp) {
        if (!isAnalyticsEnabled() || !KeenClient.isInitialized()) return;

        // A request is made only when a location or org id is known and no token is held; for
        // example, locationId "L1" with a null token sends the request, while an existing token
        // goes straight to the stateUp branch.
        boolean shouldSendAccessRequest = (locationId != null || orgId != null) && Strings.isNullOrEmpty(accessToken);
        if (shouldSendAccessRequest) {
            AnalyticsAccessTokenRequest analyticsRequest = new AnalyticsAccessTokenRequest.Builder()
                    .setLocationId(locationId)
                    .setOrgId(orgId)
                    .setListener(new MeridianRequest.Listener<AnalyticsAccessToken>() {
                        @Override
                        public void onResponse(AnalyticsAccessToken analyticsAccessToken) {
                            // A null response changes nothing, so no session start is logged and
                            // queued events are not sent.
                            if (analyticsAccessToken != null) {
                                setAccessToken(analyticsAccessToken.getAccessToken());
                                // The session start is logged before sendQueuedEvents is called.
                                if (stateUp) {
                                    logLifeCycleEvent("session_start",
                                            "Session Start");
                                    sendQueuedEvents();
                                }
                            }
                        }
                    })
                    .setErrorListener(new AnalyticsErrorListener())
                    .build();
            analyticsRequest.sendRequest();
        } else if (stateUp) {
            sendQueuedEvents();
        }
    }

    /**
     * Builds a new map on each call, so callers can change it freely; modelVersion is always
     * present and the other keys appear only when they are non-empty.
     */
    public static Map<String, Object> getLocationInfo() {
        Map<String, Object> locationInfo = new HashMap<>();

        if (!Strings.isNullOrEmpty(locationId)) locationInfo.put("locationId", locationId);

        locationInfo.put("modelVersion", "V1");

        if (!Strings.isNullOrEmpty(orgId)) locationInfo.put("orgId", orgId);

        if (!Strings.isNullOrEmpty(locationName)) locationInfo.put("locationName", locationName);

        if (!Strings.isNullOrEmpty(orgName)) locationInfo.put("orgName", orgName);

        return locationInfo;
    }

    /**
     * The OS version is the numeric API level as a string, for example "33".
     */
    public static Map<String, Object> getOsInfo() {
        Map<String, Object> osInfo = new HashMap<>();
        osInfo.put("name", "android");
        osInfo.put("version", Integer.toString(Build.VERSION.SDK_INT));
        return osInfo;
    }

    public static Map<String, Object> getAppInfo() {
        // The three zero-width patterns mark word boundaries: between an acronym and a capitalized
        // word, before a capital that follows a non-capital, and after a letter that is followed
        // by a non-letter.
        String pascalCase = "(?<=[A-Z])(?=[A-Z][a-z])";
        String regular = "(?<=[^A-Z])(?=[A-Z])";
        String acronyms = "(?<=[A-Za-z])(?=[^A-Za-z])";
        Map<String, Object> appInfo = new HashMap<>();
        //Used to add space between words if camel case or pascal case
        String appName = Strings.isNullOrEmpty(flavor) ? "" : flavor.replaceAll(String.format("%s|%s|%s", pascalCase, regular, acronyms), " ");
        // A null or empty flavor gives an empty name.
        appInfo.put("name", appName);
        appInfo.put("namespace", namespace);
        appInfo.put("appType", appType);
        appInfo.put("version", version);
        appInfo.put("sdkVersion", Meridian.getShared().getSDKVersion());
        return appInfo;
    }

    /**
     * Holds at most an "id" entry, so an empty result means no map is selected.
     */
    public static Map<String, Object> getMapInfo() {
        Map<String, Object> mapInfo = new HashMap<>();

        if (mapId != null) mapInfo.put("id", mapId);

        return mapInfo;
    }

    /**
     * Full global properties: location, map, OS, app, locale, a fresh clientEventId per event, and
     * the anonymousId. Callers hold the class lock, because these replace the client's shared
     * global properties.
     */
    public static void setCollectionProperties(String collection, String timestamp) {
        Map<String, Object> globalProperties = new HashMap<>();
        Map<String, Object> contexProps = new HashMap<>();
        Map<String, Object> meridianProps = new HashMap<>(getLocationInfo());

        contexProps.put("timestamp", timestamp);
        contexProps.put("clientEventId", UUID.randomUUID().toString());
        // The locale is the first entry of the system configuration, not the app's.
        contexProps.put("locale", ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0));

        if (getMapInfo().size() > 0) meridianProps.put("map", getMapInfo());

        contexProps.put("meridian", meridianProps);
        contexProps.put("os", getOsInfo());
        contexProps.put("app", getAppInfo());
        contexProps.put("anonymousId", anonymousId);
        globalProperties.put("context", contexProps);

        String collectionName = collection;
        // The schema path is built from the collection name; for "sessions" it ends in
        // /collections/sessions/v1.collection.schema.json.
        String schema = "com.valrorio" + "." + "meridian" + "/collections/" + collectionName + "/" + "v1.collection.schema.json";

        globalProperties.put("schema", schema);
        globalProperties.put("collection", collectionName);

        client.setGlobalProperties(globalProperties);
    }

    /**
     * Same as setCollectionProperties except that the context has no anonymousId; onEvent uses it
     * for the directions and heatmaps collections.
     */
    public static void setSimpleGlobalProperties(String collection, String timestamp) {
        Map<String, Object> globalProperties = new HashMap<>();
        Map<String, Object> contexProps = new HashMap<>();
        Map<String, Object> meridianProps = new HashMap<>(getLocationInfo());

        contexProps.put("timestamp", timestamp);
        contexProps.put("clientEventId", UUID.randomUUID().toString());
        contexProps.put("locale", ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0));

        if (getMapInfo().size() > 0) {
            meridianProps.put("map", getMapInfo());
        }

        contexProps.put("meridian", meridianProps);
        contexProps.put("os", getOsInfo());
        contexProps.put("app", getAppInfo());
        globalProperties.put("context", contexProps);

        String collectionName = collection;
        String schema = "com.valrorio" + "." + "meridian" + "/collections/" + collectionName + "/" + "v1.collection.schema.json";

        globalProperties.put("schema", schema);
        globalProperties.put("collection", collectionName);

        client.setGlobalProperties(globalProperties);
    }

    /**
     * Queues one event off the calling thread; only params[0] is read, so each execute must pass
     * exactly one event.
     */
    public static class QueueEventTask extends AsyncTask<KeenEvent, Void, Void> {
        @Override
        public Void doInBackground(KeenEvent... params) {
            KeenEvent event = params[0];
            // Restores the snapshot taken in onEvent under the same lock, because a later onEvent
            // may have replaced the client's global properties before this task runs.
            synchronized (MeridianAnalytics.class) {
                client.setGlobalProperties(event.globalProperties);
                client.queueEvent(event.collection, event.business, buildKeenProps());
            }
            return null;
        }

        /**
         * Adds Keen's date_time_parser addon, which reads context.timestamp from the global
         * properties and writes the parsed result to context.timestampInfo.
         */
        private Map<String, Object> buildKeenProps() {
            Map<String, Object> keenInternal = new HashMap<>();

            List<Object> addons = new ArrayList<>();
            Map<String, Object> dateTimeParserData = new HashMap<>();
            Map<String, Object> dateTimeParserInput = new HashMap<>();

            dateTimeParserInput.put("date_time", "context.timestamp");
            dateTimeParserData.put("name", "keen:date_time_parser");
            dateTimeParserData.put("input", dateTimeParserInput);
            dateTimeParserData.put("output", "context.timestampInfo");
            addons.add(dateTimeParserData);

            keenInternal.put("timestamp", AnalyticsEventUtils.a());
            keenInternal.put("addons", addons);
            return keenInternal;
        }
    }

    /**
     * Removes every stored event handle found for the default project; an IOException from the
     * event store is logged and ends the pass early.
     */
    public static class ClearEventsTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            try {
                Map<String, List<Object>> eventHandles = client.getEventStore().getHandles("fake_project_id");
                for (Map.Entry<String, List<Object>> projectHandles : eventHandles.entrySet()) {
                    for (Object eventHandle : projectHandles.getValue()) {
                        client.getEventStore().remove(eventHandle);
                    }
                }
            } catch (IOException e) {
                logger.d("Error clearing events");
            }
            return null;
        }
    }

    /**
     * Runs for each KeenEvent posted on the bus while the instance is registered; the guards
     * repeat postEvent's checks.
     */
    @Subscribe public void onEvent(KeenEvent event) {
        if (!KeenClient.isInitialized()) return;
        if (!isAnalyticsEnabled()) return;

        // Setting and reading the global properties must happen together under the class lock, so
        // the snapshot belongs to this event only.
        synchronized (MeridianAnalytics.class) {
            // Directions and heatmaps get the simple properties; every other collection gets the
            // full set with the anonymousId.
            if (event.collection.equals(EventType.DIRECTIONS.getCollectionName()) || event.collection.equals(EventType.HEATMAPS.getCollectionName())) {
                setSimpleGlobalProperties(event.collection, event.timestamp);
            } else {
                setCollectionProperties(event.collection, event.timestamp);
            }
            event.globalProperties = client.getGlobalProperties();
        }

        // Queueing is handed to a background task, which reapplies the snapshot before queueing.
        new QueueEventTask().execute(event);
    }

    /**
     * Common type accepted by postEvent; KeenEvent is the only subclass here.
     */
    public static class BaseEvent {}

    /**
     * Carries one event from sendCollectionEvent through the bus to QueueEventTask; onEvent fills
     * globalProperties before queueing.
     */
    public static class KeenEvent extends BaseEvent {
        public String collection;
        public Map<String, Object> business;
        public String timestamp;
        public Map<String, Object> globalProperties;

        /**
         * Used for the debug log in postEvent; timestamp and globalProperties are left out.
         */
        @Override public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("KeenEvent{");
            sb.append("collection='").append(collection).append('\'');
            sb.append(", map='").append(business).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * A single bus shared by the whole process; ThreadEnforcer.ANY lets events be posted from any
     * thread.
     */
    public static class EventBus extends Bus {
        public static final EventBus instance = new EventBus(ThreadEnforcer.ANY);

        public EventBus(ThreadEnforcer enforcer) {
            super(enforcer);
        }
    }
}
