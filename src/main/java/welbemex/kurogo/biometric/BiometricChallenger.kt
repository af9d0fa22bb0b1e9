package welbemex.kurogo.biometric

import androidx.appcompat.app.AppCompatActivity
import app.biometric.BiometricRequest

/**
 * Runs a biometric (or device credential) challenge for a [BiometricRequest] and reports its [Result].
 * The defaults challenge nothing: a challenger that is not backed by the device is never available.
 */
interface BiometricChallenger {
    fun canChallenge(request: BiometricRequest): Boolean = false

    fun challenge(request: BiometricRequest, activity: AppCompatActivity, callback: (Result) -> Unit) = Unit

    fun cancel() = Unit

    sealed class Result {
        /** A declined challenge may be offered again; every other outcome is final. */
        val isRetryable: Boolean
            get() = this is Failure && reason == Failure.Reason.CHALLENGE_DECLINED

        object Success : Result()

        data class Failure(val reason: Reason, val errString: CharSequence? = null) : Result() {
            enum class Reason {
                SYSTEM_CANCELED,
                TIMEOUT,
                LOCKOUT,
                NO_BIOMETRIC_HARDWARE,
                BIOMETRIC_HARDWARE_UNAVAILABLE,
                NOT_ENROLLED_IN_BIOMETRIC,
                CHALLENGE_DECLINED,
                OTHER,
                UNKNOWN,
            }
        }
    }
}
