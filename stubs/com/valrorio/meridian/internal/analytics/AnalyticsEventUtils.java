// Stand-in for the map SDK's analytics event helpers (not served): event timestamps and business maps.
package com.valrorio.meridian.internal.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AnalyticsEventUtils {
    /** Now, ISO-8601 in UTC. */
    public static String a() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** The business part of an event: its name, title and category. */
    public static Map<String, Object> b(String eventName, String title, String category) {
        Map<String, Object> business = new HashMap<>();
        if (eventName == null) return business;
        business.put("name", eventName);
        business.put("title", title);
        business.put("category", category);
        return business;
    }

    public static Map<String, Object> c(String eventName, String title, String category, String url) {
        Map<String, Object> business = b(eventName, title, category);
        if (url != null && business.size() > 0) business.put("url", url);
        return business;
    }

    /** Sends a directions event. */
    public static void d(String eventName, String pathfindingId, String fromPlacemarkId, String toPlacemarkId,
                         float startX, float startY, float endX, float endY, String fromMapId, String toMapId) {
        MeridianAnalytics.EventType type = MeridianAnalytics.EventType.DIRECTIONS;
        Map<String, Object> business = b(eventName, eventName, type.getCategoryName());
        if (business.size() == 0) return;
        business.put("pathfindingId", pathfindingId);
        Map<String, Object> from = new HashMap<>();
        from.put("placemarkId", fromPlacemarkId);
        from.put("mapId", fromMapId);
        from.put("x", startX);
        from.put("y", startY);
        Map<String, Object> to = new HashMap<>();
        to.put("placemarkId", toPlacemarkId);
        to.put("mapId", toMapId);
        to.put("x", endX);
        to.put("y", endY);
        business.put("from", from);
        business.put("to", to);
        Map<String, Object> payload = new HashMap<>();
        payload.put("payload", business);
        MeridianAnalytics.sendCollectionEvent(type.getCollectionName(), payload, a());
    }
}
