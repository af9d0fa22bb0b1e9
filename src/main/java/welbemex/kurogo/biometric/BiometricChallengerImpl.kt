/*
 * Shows a BiometricPrompt for a request and hands its outcome to the caller's callback through
 * BiometricPromptCallback. Availability and the prompt's allowed authenticators come from the same
 * checker, so a prompt asks for exactly what canChallenge tested. The prompt is built and started
 * on the main dispatcher and kept so that cancel can dismiss it.
 */
package welbemex.kurogo.biometric

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import app.biometric.BiometricPromptCallback
import app.biometric.BiometricRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * [BiometricChallenger] on androidx.biometric's [BiometricPrompt]; the prompt is shown on the main thread.
 */
class BiometricChallengerImpl(
    context: Context,
    private val coroutineScope: CoroutineScope,
) : BiometricChallenger {
    /**
     * Built on the application context rather than the activity passed to challenge.
     */
    private val checker = BiometricChallengeAvailabilityChecker(context.applicationContext)
    /**
     * Assigned only when the launched coroutine runs, so until then cancel sees the previous
     * prompt or null.
     */
    private var prompt: BiometricPrompt? = null

    override fun canChallenge(request: BiometricRequest): Boolean = checker.isAvailable(request)

    override fun challenge(
        request: BiometricRequest,
        activity: AppCompatActivity,
        callback: (BiometricChallenger.Result) -> Unit
    ) {
        // This is the same set the availability check used.
        val authenticators = checker.authenticators(request)
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(request.title)
            .setSubtitle(request.subtitle)
            .setDescription(request.description)
            .setAllowedAuthenticators(authenticators)
        // The prompt offers no negative button when the device credential is the fallback.
        if (authenticators and DEVICE_CREDENTIAL == 0) info.setNegativeButtonText(request.negativeButtonText)
        // BiometricPrompt has to be created and authenticated on the main thread, whatever thread
        // challenge is called from.
        coroutineScope.launch(Dispatchers.Main) {
            // The callback gets this challenger too, so prompt results pass through
            // BiometricPromptCallback before reaching the caller.
            val prompt = BiometricPrompt(
                activity,
                ContextCompat.getMainExecutor(activity),
                BiometricPromptCallback(callback, this@BiometricChallengerImpl)
            )
            this@BiometricChallengerImpl.prompt = prompt
            prompt.authenticate(info.build())
        }
    }

    /**
     * Does nothing when no prompt is kept. Dropping the reference makes a second cancel a no-op.
     */
    override fun cancel() {
        prompt?.cancelAuthentication()
        prompt = null
    }

    /** A single unrecognised attempt: the prompt stays up for the next one. */
    fun onAuthenticationFailed() = Unit

    companion object {
        /** The errors of [BiometricPrompt] that end a challenge. */
        @JvmField
        val errorCodes = setOf(
            BiometricPrompt.ERROR_HW_UNAVAILABLE,
            BiometricPrompt.ERROR_UNABLE_TO_PROCESS,
            BiometricPrompt.ERROR_TIMEOUT,
            BiometricPrompt.ERROR_NO_SPACE,
            BiometricPrompt.ERROR_CANCELED,
            BiometricPrompt.ERROR_LOCKOUT,
            BiometricPrompt.ERROR_VENDOR,
            BiometricPrompt.ERROR_LOCKOUT_PERMANENT,
            BiometricPrompt.ERROR_USER_CANCELED,
            BiometricPrompt.ERROR_NO_BIOMETRICS,
            BiometricPrompt.ERROR_HW_NOT_PRESENT,
            BiometricPrompt.ERROR_NEGATIVE_BUTTON,
            BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL,
        )
    }
}
