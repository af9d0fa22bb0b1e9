/*
 * Turns BiometricPrompt callbacks into one BiometricChallenger.Result passed to the supplied
 * callback. Listed errors are mapped to failure reasons. A rejected attempt reports an UNKNOWN
 * failure and also notifies the challenger, and a success reports Success.
 */
package app.biometric

import androidx.biometric.BiometricPrompt
import welbemex.kurogo.biometric.BiometricChallenger
import welbemex.kurogo.biometric.BiometricChallengerImpl

class BiometricPromptCallback(
    private val callback: (BiometricChallenger.Result) -> Unit,
    private val challengerImpl: BiometricChallengerImpl
): BiometricPrompt.AuthenticationCallback() {
    /**
     * Errors whose codes are not in BiometricChallengerImpl.errorCodes are dropped without calling
     * the callback.
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // Fingerprinting is not supported, the user does not have any fingerprints enrolled, etc.
        if (BiometricChallengerImpl.errorCodes.contains(errorCode)) {
            // Both lockout codes map to LOCKOUT, and the negative button and a user cancel both
            // map to CHALLENGE_DECLINED. Any listed code not matched here becomes OTHER.
            val reason = when (errorCode) {
                BiometricPrompt.ERROR_HW_NOT_PRESENT -> BiometricChallenger.Result.Failure.Reason.NO_BIOMETRIC_HARDWARE
                BiometricPrompt.ERROR_HW_UNAVAILABLE -> BiometricChallenger.Result.Failure.Reason.BIOMETRIC_HARDWARE_UNAVAILABLE
                BiometricPrompt.ERROR_NO_BIOMETRICS -> BiometricChallenger.Result.Failure.Reason.NOT_ENROLLED_IN_BIOMETRIC
                BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> BiometricChallenger.Result.Failure.Reason.LOCKOUT
                BiometricPrompt.ERROR_NEGATIVE_BUTTON, BiometricPrompt.ERROR_USER_CANCELED -> BiometricChallenger.Result.Failure.Reason.CHALLENGE_DECLINED
                BiometricPrompt.ERROR_TIMEOUT -> BiometricChallenger.Result.Failure.Reason.TIMEOUT
                BiometricPrompt.ERROR_CANCELED -> BiometricChallenger.Result.Failure.Reason.SYSTEM_CANCELED
                else -> BiometricChallenger.Result.Failure.Reason.OTHER
            }
            // errString is passed along unchanged as the failure's message.
            callback(BiometricChallenger.Result.Failure(reason, errString))
        }
    }

    override fun onAuthenticationFailed() {
        // when the OS does not recognize an authentication attempt.
        callback(BiometricChallenger.Result.Failure(BiometricChallenger.Result.Failure.Reason.UNKNOWN))
        // Runs after the callback, so the caller sees the failure before the challenger reacts to
        // it.
        challengerImpl.onAuthenticationFailed()
    }

    /**
     * The authentication result, including any crypto object it carries, is discarded.
     */
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        callback(BiometricChallenger.Result.Success)
    }
}
