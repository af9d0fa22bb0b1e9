/*
 * Gates loading a URL in a ModuleActivity behind a biometric challenge. show switches to the main
 * dispatcher and tries the challenge, calling onFallback when the challenger cannot challenge. The
 * result callback starts the load on success, replaces the dialog with a retry or sign-out prompt
 * when the result is retryable, and otherwise cancels the challenger and dismisses the dialog. The
 * single dialog field is shared by these paths and cleared through the synchronized dismissDialog.
 */
package welbemex.kurogo.login

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.launch.UrlNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import welbemex.kurogo.activity.ModuleActivity
import welbemex.kurogo.biometric.BiometricChallenger
import welbemex.kurogo.biometric.BiometricChallengerImpl

class BiometricAuthenticationChallengeUi(
    private val activity: ModuleActivity,
    private val coroutineScope: CoroutineScope,
    private val url: String,
) {
    private val context: Context = activity.applicationContext
    /**
     * Built lazily, so the challenger exists only from first use, and it holds the application
     * context rather than the activity.
     */
    private val biometricChallenger: BiometricChallenger by lazy {
        BiometricChallengerImpl(
            context = context,
            coroutineScope = coroutineScope,
        )
    }
    /**
     * Holds at most one prompt; a retryable result dismisses the old one before storing its
     * replacement.
     */
    private var dialog: AlertDialog? = null

    /**
     * Shows the biometric challenge if biometrics are available.
     * Returns true if the challenge was shown, else false.
     */
    private fun showBiometricChallengeIfAvailable(hostActivity: AppCompatActivity, providers: String): Boolean {
        val biometricRequest = biometricRequestFor(context)

        return if (biometricChallenger.canChallenge(biometricRequest)) {
            // we have a biometric request to show
            biometricChallenger.challenge(biometricRequest, hostActivity) { biometricResult ->
                when {
                    biometricResult is BiometricChallenger.Result.Success -> {
                        // don't start load in a destroyed activity
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            // The cleanup is launched and not awaited, so startLoad can run before
                            // the challenger is cancelled and the dialog dismissed.
                            coroutineScope.launch { withContext(Dispatchers.Main) {
                                biometricChallenger.cancel()
                                dismissDialog()
                            } }
                            activity.startLoad(url, true)
                        }
                    }
                    biometricResult.isRetryable -> {
                        /* we have an unresolved biometric request */
                        dismissDialog()
                        // Retry re-enters this method with the same host and providers; the other
                        // action signs out the providers value inside a coroutine.
                        dialog = UrlNavigator.showBiometricChallenge(
                            hostActivity,
                            { showBiometricChallengeIfAvailable(hostActivity, providers) },
                            { coroutineScope.launch { ExplicitLogoutCommand().signOutAll(hostActivity, listOf(providers)) } }
                        )
                    }
                    else -> {
                        biometricChallenger.cancel()
                        coroutineScope.launch { withContext(Dispatchers.Main) {
                            biometricChallenger.cancel()
                            dismissDialog()
                        } }
                    }
                }
            }

            true
        } else false
    }

    fun show(
        url: String,
        onFallback: () -> Unit,
    ) {
        // Running on Dispatchers.Main keeps the challenge and any fallback on the UI thread.
        coroutineScope.launch {
            withContext(Dispatchers.Main) {
                if (!showBiometricChallengeIfAvailable(activity, providers = url)) {
                    onFallback()
                }
            }
        }
    }

    /**
     * Synchronized on this instance, so concurrent callers don't dismiss or clear the same dialog
     * at once.
     */
    @Synchronized
    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
