/*
 * Checks campaign notifications end to end with MapTestBase's waitFor. After configuring the SDK
 * with an editor token and starting monitoring, it waits for two monitored campaigns. It then
 * reports a lobby beacon entry and expects one notification with the welcome title and text. Next
 * it triggers the same campaign directly through CampaignTriggerAction with a new token and waits
 * for welcome.b() to return true. At that point it expects no notification, G0 still false and I0
 * above 3500 * 1000L. Monitoring is stopped at the end.
 */
package app.campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.valrorio.meridian.MapTestBase;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.campaigns.CampaignInfo;
import com.valrorio.meridian.campaigns.CampaignsService;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.Proximity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** A beacon of a monitored campaign triggers it: the map server lets it through once per cooldown, and the aruba receiver shows it. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTriggerTest extends MapTestBase {

    @Test
    public void beaconOfAMonitoredCampaignIsNotifiedOncePerCooldown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Meridian.configure(app);
        Meridian.getShared().setEditorToken("demo-token");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        CampaignsService.startMonitoring(app, EditorKey.forApp("demo_app"));
        // Waits until both campaigns are loaded, so that the beacon below is reported against the
        // full list.
        waitFor(() -> CampaignsService.getMonitoredCampaigns().size() == 2);

        CampaignsService.onBeacon(app, "b_lobby", -60, Proximity.TriggerState.ENTER);
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getNotification(-225001512);
        assertEquals("Welcome", shadowOf(shown).getContentTitle());
        assertEquals("Welcome to Headquarters", shadowOf(shown).getContentText());

        // Past the app's own quiet time, the server still holds the campaign back for this device.
        notifications.cancelAll();
        CampaignInfo atLobby = new CampaignInfo();
        atLobby.L0 = "b_lobby";
        CampaignInfo.CampaignData welcome = new CampaignInfo.CampaignData();
        welcome.E0 = "demo_app";
        welcome.F0 = "welcome";
        // The handler gets an empty map as its second argument, so nothing beyond the two
        // CampaignInfo objects and the token feeds this trigger.
        new CampaignTriggerAction(atLobby, welcome, "t2", Proximity.TriggerState.ENTER).handle(app, new HashMap<>());
        waitFor(() -> welcome.b());
        assertFalse(welcome.G0);
        assertTrue(welcome.I0 > 3500 * 1000L);
        // A count of zero after cancelAll shows that this trigger posted nothing.
        assertEquals(0, shadowOf(notifications).size());
        CampaignsService.stopMonitoring(app, true);
    }
}
