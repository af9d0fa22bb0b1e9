package welbemex.kurogo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.login.LoginResultDataPersistor;
import app.renvitro.RenviTroCreator;

/** The app's start: the application wires the shared pieces and follows the activities. */
@RunWith(RobolectricTestRunner.class)
public class KurogoApplicationTest {

    @Test
    public void startReadsTheManifestAndWiresTheSharedPieces() {
        KurogoApplication app = (KurogoApplication) RuntimeEnvironment.getApplication();
        assertSame(app, KurogoApplication.instance);
        assertEquals("http://127.0.0.1:8765/campus", KurogoApplication.getKurogoUrl());
        assertTrue(RenviTroCreator.isInitialized());
        assertTrue(RenviTroCreator.create("http://127.0.0.1:8765/campus/home").getTitle().startsWith("http://127.0.0.1:8765/campus/home"));
        assertTrue(LoginResultDataPersistor.INSTANCE.getInitialized());
    }

    @Test
    public void currentActivityFollowsTheLifecycle() {
        KurogoApplication app = (KurogoApplication) RuntimeEnvironment.getApplication();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        assertSame(controller.get(), app.currentActivity);
        assertTrue(app.activityLifecycleMonitor.isInForeground());

        controller.pause().stop();
        assertFalse(app.activityLifecycleMonitor.isActivityStarted());

        controller.destroy();
        assertNull(app.currentActivity);
        assertFalse(app.activityLifecycleMonitor.hasActivity());
    }
}
