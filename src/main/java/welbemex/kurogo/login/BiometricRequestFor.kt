package welbemex.kurogo.login

import android.content.Context
import app.biometric.BiometricRequest
import com.welbemex.imodo.R
import welbemex.kurogo.application.AppConfig

/**
 * The challenge before a biometric-protected page: the user may fall back on the device's PIN,
 * pattern or password where the device allows it.
 */
fun biometricRequestFor(context: Context): BiometricRequest =
    BiometricRequest(
        context.getString(R.string.biometric_challenge_authentication_title_format, AppConfig.getAppName()),
        context.getString(R.string.biometric_challenge_app_lock_timeout_negative_button),
        allowPinPatternPasswordIfSupported = true,
    )
