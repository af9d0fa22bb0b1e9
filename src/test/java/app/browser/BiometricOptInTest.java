package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowKeyguardManager;

import host.Browser;
import host.ModuleScreen;
import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.login.EncryptServiceV23;

/** After the first sign-in on a device with a screen lock, the app offers to keep the login behind the lock; Yes hands it to EncryptServiceV23. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class BiometricOptInTest {
    @Test
    public void biometricOptInIsOfferedAfterTheFirstLogin() throws Exception {
        ModuleActivity activity = ModuleScreen.start();
        ShadowKeyguardManager lock = shadowOf(activity.getSystemService(KeyguardManager.class));
        lock.setIsKeyguardSecure(true);   // the user has set a screen lock
        lock.setIsDeviceSecure(true);
        // the user signs in on the server's login page; the page then returns to the app
        assertTrue(ModuleScreen.tap(activity.getCurrentFragment().webView, Browser.signIn(ModuleScreen.server.siteUrl("classic"), null)));
        ModuleScreen.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(BiometricOptInDialog.TAG) != null);

        AlertDialog optIn = (AlertDialog) ((BiometricOptInDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(BiometricOptInDialog.TAG)).requireDialog();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();
        optIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ModuleScreen.idle();
        // the authority and the login token API that the server answered go to the sealing service
        Intent sealing = app.getNextStartedService();
        assertEquals(EncryptServiceV23.class.getName(), sealing.getComponent().getClassName());
        assertEquals("demo", sealing.getStringExtra(EncryptServiceV23.TAG));
        assertTrue(sealing.getStringExtra("loginTokenAPI"), sealing.getStringExtra("loginTokenAPI").contains("/login/token.json?token="));
    }
}
