/*
 * Answers availability by asking BiometricManager whether the request's authenticator set can
 * authenticate now.
 */
package welbemex.kurogo.biometric

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import app.biometric.BiometricRequest

/**
 * Tells whether the device can run the challenge of a [BiometricRequest] now.
 */
class BiometricChallengeAvailabilityChecker(@JvmField val context: Context) {
    @JvmField
    val biometricManager: Lazy<BiometricManager> = lazy { BiometricManager.from(context) }

    /**
     * For example, allowPinPatternPasswordIfSupported true gives BIOMETRIC_WEAK or
     * DEVICE_CREDENTIAL; false gives BIOMETRIC_WEAK alone.
     */
    fun authenticators(request: BiometricRequest): Int =
        if (request.allowPinPatternPasswordIfSupported) BIOMETRIC_WEAK or DEVICE_CREDENTIAL else BIOMETRIC_WEAK

    /**
     * Any status but BIOMETRIC_SUCCESS, such as nothing enrolled or no hardware, counts as
     * unavailable.
     */
    fun isAvailable(request: BiometricRequest): Boolean =
        biometricManager.value.canAuthenticate(authenticators(request)) == BiometricManager.BIOMETRIC_SUCCESS
}
