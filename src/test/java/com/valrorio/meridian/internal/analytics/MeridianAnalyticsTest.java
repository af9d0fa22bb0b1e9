package com.valrorio.meridian.internal.analytics;

import static org.junit.Assert.assertTrue;

import com.valrorio.meridian.MapTestBase;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeridianAnalyticsTest extends MapTestBase {
    private static boolean queued() {
        try {
            return !MeridianAnalytics.client.getEventStore().getHandles("fake_project_id").isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void screenEventIsSentOnceTheServerGaveAToken() throws Exception {
        show(new MapFragment.Builder().setMapKey(EditorKey.forMap("lobby", "demo_app")));
        MeridianAnalytics.setAccessToken(null);
        waitFor(MeridianAnalyticsTest::queued);
        // sent without a token: the server refuses it, a token is fetched and the queue is sent again
        MeridianAnalytics.sendQueuedEvents();
        waitFor(() -> MeridianAnalytics.getAccessToken() != null);
        waitFor(() -> {
            synchronized (server.analyticsEvents) {
                return server.analyticsEvents.containsKey("screenviews");
            }
        });
        assertTrue(server.analyticsEvents.get("screenviews") >= 1);
    }
}
