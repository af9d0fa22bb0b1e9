/*
 * Checks that the map screen's screen-view event, named SDK_map_fragment, reaches the server after
 * the app goes to the background. The test first waits until the event exists, either still queued
 * in the analytics client's event store under fake_project_id or already received by the server.
 * It then pauses and stops MainActivity and advances the main clock. Finally it waits until the
 * server's "screenviews" list holds the event.
 */
package com.valrorio.meridian.internal.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valrorio.meridian.MapTestBase;
import com.welbemex.aruba.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeridianAnalyticsTest extends MapTestBase {
    /** The map screen's view among these events. */
    private static boolean hasScreenView(List<JSONObject> events) {
        // optJSONObject returns null when "payload" is absent, so such events are skipped instead
        // of throwing; a null list counts as no screen view.
        return events != null && events.stream().anyMatch(event -> event.optJSONObject("payload") != null
                && "SDK_map_fragment".equals(event.optJSONObject("payload").optString("screenName")));
    }

    /** The events queued in the analytics client's store. */
    private static List<JSONObject> queued() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Walks every handle list in the store and parses the text stored under each handle as one
        // JSON event.
        for (List<Object> handles : MeridianAnalytics.client.getEventStore().getHandles("fake_project_id").values()) {
            for (Object handle : handles) {
                events.add(new JSONObject(MeridianAnalytics.client.getEventStore().get(handle)));
            }
        }
        return events;
    }

    private boolean sent() {
        // The server's received events are read under their own lock.
        synchronized (server.analyticsEvents) {
            return hasScreenView(server.analyticsEvents.get("screenviews"));
        }
    }

    @Test
    public void screenViewIsSentWhenTheAppGoesToTheBackground() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        waitFor(() -> {
            try {
                // Checked exceptions from queued() cannot leave the lambda, so they are rethrown
                // as AssertionError and fail the test.
                return hasScreenView(queued()) || sent();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        screen.pause().stop();
        // the process lifecycle tells its observers "background" a moment after the last activity stopped; the
        // server refuses the events until the app fetched a token, then takes them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(this::sent);
    }
}
