package welbemex.kurogo.applock

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welbemex.imodo.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import welbemex.kurogo.application.KurogoApplication
import welbemex.kurogo.content.ContentServer

/**
 * A locked app obscures its screen; a biometric unlock drops the splash; on a device without biometrics it signs out
 * and says why. The app's server (the stand-in on the manifest's port) is up, as on a device: the obscuring splash
 * checks the site's version with it, and a hello that fails there ends the splash before the lock is handled.
 */
@RunWith(RobolectricTestRunner::class)
class AppLockUiTest : ContentServer() {
    class HostActivity : AppCompatActivity()

    @Test
    fun lockedAppWithoutBiometricsSignsOutAndExplains() {
        val activity = lockedScreen(canAuthenticate = false)
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog }
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals(activity.getString(R.string.biometric_not_configured_message), message)
        assertFalse(KurogoApplication.instance.appLockRepository.getAppLockResult().isLocked)
    }

    @Test
    fun biometricUnlockDropsTheSplash() {
        val activity = lockedScreen(canAuthenticate = true)
        waitFor { ShadowBiometricPrompt.getCurrentPrompt() }

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(KurogoApplication.instance.appLockRepository.getAppLockResult().isLocked)
        assertNull(activity.supportFragmentManager.findFragmentByTag("obscure_screen_dialog"))
    }

    /** A screen of the app opened while its sign-in is app-locked: the splash obscures it. */
    private fun lockedScreen(canAuthenticate: Boolean): AppCompatActivity {
        val app = KurogoApplication.instance
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(
            app.getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        ).setCanAuthenticate(canAuthenticate)
        app.appLockRepository.setKgoAuthorityTimeout("demo", 60)
        app.appLockRepository.refreshLockState()
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        waitFor { activity.supportFragmentManager.findFragmentByTag("obscure_screen_dialog") }
        return activity
    }

    private fun <T> waitFor(value: () -> T?): T {
        for (i in 0 until 100) {
            value()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return value()!!
    }
}
