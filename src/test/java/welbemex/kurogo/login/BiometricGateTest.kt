/*
 * Checks that BiometricAuthenticationChallengeUi holds back a URL load until the biometric prompt
 * succeeds. A ModuleActivity subclass records startLoad calls instead of loading pages, and the
 * biometric manager's shadow reports that authentication is possible. The test polls the main
 * looper until a prompt appears, then completes the prompt successfully. It expects exactly the
 * URL in the recorded loads and no fallback.
 */
package welbemex.kurogo.login

import android.hardware.biometrics.BiometricManager
import android.os.Looper
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import welbemex.kurogo.activity.ModuleActivity
import welbemex.kurogo.application.KurogoApplication

/** A sign-in URL behind the biometric gate: the page loads only once the biometric prompt succeeds. */
@RunWith(RobolectricTestRunner::class)
class BiometricGateTest {
    /** The module screen, noting the pages it is asked to load. */
    class GateHost : ModuleActivity() {
        /**
         * Filled by startLoad in place of a real page load; it is cleared before the challenge, so
         * loads made during activity setup are not counted.
         */
        val loads = mutableListOf<String>()
        override fun startLoad(tag: String, foreReload: Boolean) {
            loads += tag
        }
    }

    @Test
    fun urlLoadsAfterBiometricSuccess() {
        val app = KurogoApplication.instance
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val controller = Robolectric.buildActivity(GateHost::class.java)
        controller.get().setTheme(com.welbemex.imodo.R.style.AppTheme)   // ModuleActivity's theme in the manifest
        val activity = controller.setup().get()
        val url = "http://127.0.0.1:8765/classic/home/?_kgologin_authority=demo"
        var fellBack = false
        activity.loads.clear()

        // The trailing lambda is the fallback, and it must not run when the biometric check
        // succeeds.
        BiometricAuthenticationChallengeUi(activity, GlobalScope, url).show("demo") { fellBack = true }
        // Polls up to 50 times with 50 ms pauses, about 2.5 s, because the prompt may appear only
        // after work off the main thread.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowBiometricPrompt.getCurrentPrompt() != null) break
            Thread.sleep(50)
        }
        assertNotNull("no biometric prompt", ShadowBiometricPrompt.getCurrentPrompt())
        // While the prompt is only showing, nothing has been loaded yet.
        assertEquals(emptyList<String>(), activity.loads)

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        shadowOf(Looper.getMainLooper()).idle()
        // After success, exactly one load happens, and it is for the gated URL itself.
        assertEquals(listOf(url), activity.loads)
        assertFalse(fellBack)
    }
}
