package welbemex.kurogo.applock

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.welbemex.imodo.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import welbemex.kurogo.application.KurogoApplication

/** A locked app obscures its screen and, on a device without biometrics, signs out and says why. */
@RunWith(RobolectricTestRunner::class)
class AppLockUiTest {
    class HostActivity : AppCompatActivity()

    @Test
    fun lockedAppWithoutBiometricsSignsOutAndExplains() {
        val app = KurogoApplication.instance
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(
            app.getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        ).setCanAuthenticate(false)
        val repository = app.appLockRepository
        repository.setKgoAuthorityTimeout("demo", 60)
        repository.refreshLockState()
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        var dialog = ShadowDialog.getLatestDialog()
        for (i in 0 until 100) {
            if (dialog is androidx.appcompat.app.AlertDialog) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
            dialog = ShadowDialog.getLatestDialog()
        }
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("obscure_screen_dialog"))
        val message = dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertEquals(activity.getString(R.string.biometric_not_configured_message), message)
        assertFalse(repository.getAppLockResult().isLocked)
    }
}
