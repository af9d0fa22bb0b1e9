package welbemex.kurogo.applock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.applock.AppLockRepository;
import welbemex.kurogo.application.KurogoApplication;

/** The app locks once it has stayed in the background for the signed-in authority's timeout. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTimerTest {

    @Test
    public void locksAfterTimeoutInBackgroundOnly() throws Exception {
        AppLockRepository repository = KurogoApplication.instance.appLockRepository;
        // A login of authority "demo" with an app-lock timeout of one second ...
        repository.setKgoAuthorityTimeout("demo", 1);
        repository.clearAppLock();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // ... does not lock while the app is in the foreground,
        Thread.sleep(1300);
        assertFalse(repository.getAppLockResult().isLocked());

        // but once the app has been in the background longer than the timeout.
        controller.pause().stop();
        Thread.sleep(1300);
        assertTrue(repository.getAppLockResult().isLocked());
    }
}
