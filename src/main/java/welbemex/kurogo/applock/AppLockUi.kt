package welbemex.kurogo.applock

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable
import app.applock.AppLockClickListener
import app.applock.AppLockRepository
import app.biometric.BiometricRequest
import app.browser.SplashDialogFragment
import app.launch.UrlNavigator
import com.welbemex.imodo.R
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import welbemex.kurogo.activity.ActivityLifecycleMonitor
import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.biometric.BiometricChallenger
import welbemex.kurogo.biometric.BiometricChallengerImpl
import welbemex.kurogo.login.ExplicitLogoutCommand

/**
 * AppLock UI: Thin Android View component responsible for displaying UI associated with App Lock.
 *
 * Observes property changes of [AppLockRepository] & [ActivityLifecycleMonitor] to manage biometric challenge related UI.
 *
 * [init] is used to setup observers.
 *
 * UI is displayed when an activity of the app itself is reported by [ActivityLifecycleMonitor] while the app is locked
 * and no managed dialog is showing.
 * Onwards, UI constitutes;
 * (0) Dismissing the obscuring fragment, the biometric challenge & any managed dialog once the app is no longer locked.
 * (1) Content is obscured with a [SplashDialogFragment] for a short delay.
 * After which, check if state is still locked, if so attempt biometric challenge else dismiss the fragment.
 * (2) Attempt to show Biometric Challenge if device supports it,
 * If successful the app lock is cleared,
 * otherwise if the failure allows it the user is offered to retry or sign out,
 * on lockout the user is signed out.
 *
 * If biometric is unsupported the user is signed out & a dialog explains that biometrics are not configured.
 */
internal class AppLockUi(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val appLockRepository: AppLockRepository,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
) {
    /**
     * Only the application context is kept, because this object outlives activities.
     */
    private val context: Context = context.applicationContext

    val securitySettingsIntent by lazy { Intent(Settings.ACTION_SECURITY_SETTINGS) }

    private val biometricChallenger: BiometricChallenger by lazy {
        BiometricChallengerImpl(this.context, coroutineScope)
    }
    /**
     * Held weakly so the UI never keeps a destroyed activity's fragment alive.
     */
    private var obscureFragment: WeakReference<SplashDialogFragment>? = null

    /**
     * Queried again on every read rather than cached.
     */
    val securitySettingsAvailable: Boolean
        get() = context.packageManager
            .queryIntentActivities(securitySettingsIntent, PackageManager.MATCH_DEFAULT_ONLY)
            .isNotEmpty()

    @Synchronized
    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    private var dialog: AlertDialog? = null

    init {
        appLockRepository.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                // 4 is the property id of the app lock state
                if (propertyId == 4 && !appLockRepository.getAppLockResult().isLocked) {
                    // Uses the same monitor as dismissDialog, which is @Synchronized on this
                    // instance.
                    synchronized(this@AppLockUi) {
                        obscureFragment?.get()?.dismiss()
                        obscureFragment = null
                    }
                    // Cancels any pending prompt so it does not stay on screen after the app is
                    // unlocked.
                    biometricChallenger.cancel()
                    dismissDialog()
                }
            }
        })
        activityLifecycleMonitor.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // 3 & 1 are the property ids of the activity lifecycle changes that may show the lock UI
                if ((propertyId == 3 || propertyId == 1) &&
                    activityLifecycleMonitor.hasActivity() && activityLifecycleMonitor.currentActivity?.javaClass?.name?.contains(
                        "welbemex"
                    ) == true
                ) {
                    // While a managed retry or sign-out dialog is showing, a new lifecycle event
                    // must not start a second splash or challenge.
                    if (dialog?.isShowing != true) {
                        val appLockResult = appLockRepository.getAppLockResult()
                        if (appLockResult.isLocked) {
                            // Authorities are captured before launching, so a later sign-out
                            // targets the accounts of the lock that triggered this UI.
                            val authorities = appLockResult.kgoAuthorities
                            coroutineScope.launch {
                                val activity = activityLifecycleMonitor.awaitActivity()
                                withContext(Dispatchers.Main) {
                                    val dialog = showObscureContentFragment(activity)
                                    // The 500 ms pause lets the splash cover the content first.
                                    // The lock state is read again afterwards because the app may
                                    // have been unlocked during the wait.
                                    delay(500L)
                                    when (appLockRepository.getAppLockResult().isLocked) {
                                        false -> dialog.dismiss()
                                        true -> if (!showBiometricChallenge(
                                                activity,
                                                dialog,
                                                authorities
                                            )
                                        ) {
                                            // Sign-out finishes before the explanation dialog is
                                            // scheduled.
                                            signOutAsync(activity, authorities)
                                            synchronized(this@AppLockUi) {
                                                coroutineScope.launch(Dispatchers.Main) {
                                                    showDialogNoBiometricAvailable(activity)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun showBiometricChallenge(
        activity: AppCompatActivity,
        fragment: SplashDialogFragment,
        authorities: List<String>,
    ): Boolean {
        val title = context.getString(
            R.string.biometric_challenge_app_lock_timeout_title_format,
            AppConfig.getAppName()
        )
        val negativeButtonText =
            context.getString(R.string.biometric_challenge_app_lock_timeout_negative_button)
        val description =
            context.getString(R.string.biometric_challenge_app_lock_timeout_description)
        val request = BiometricRequest(
            title,
            negativeButtonText,
            allowPinPatternPasswordIfSupported = true,
            subtitle = description
        )

        // Returns false only when the device cannot run the challenge. The challenge outcome
        // arrives later through the callback, not through this return value.
        return if (biometricChallenger.canChallenge(request)) {
            biometricChallenger.challenge(request, activity) { result ->
                when {
                    result is BiometricChallenger.Result.Success -> appLockRepository.clearAppLock()

                    // A retryable failure offers retry only while the splash is still visible.
                    // Once it is gone, for example after an unlock, nothing is shown.
                    result.isRetryable -> if (fragment.isVisible) {
                        dismissDialog()
                        showDialogToRetryOrSignOut(activity, fragment, authorities)
                    }

                    else -> when ((result as? BiometricChallenger.Result.Failure)?.reason) {
                        // System cancel and timeout offer retry even when the splash is no longer
                        // visible.
                        BiometricChallenger.Result.Failure.Reason.SYSTEM_CANCELED,
                        BiometricChallenger.Result.Failure.Reason.TIMEOUT,
                        -> {
                            dismissDialog()
                            showDialogToRetryOrSignOut(activity, fragment, authorities)
                        }

                        // Lockout signs out without asking the user.
                        BiometricChallenger.Result.Failure.Reason.LOCKOUT -> signOut(activity, authorities)
                        else -> Unit
                    }
                }
            }
            true
        } else false
    }

    private fun showDialogToRetryOrSignOut(
        activity: AppCompatActivity,
        fragment: SplashDialogFragment,
        authorities: List<String>,
    ) {
        // The dialog is stored so that dismissDialog and the isShowing check in the lifecycle
        // observer can see it. Retry calls showBiometricChallenge again and ignores its result.
        dialog = UrlNavigator.showBiometricChallenge(
            activity,
            { showBiometricChallenge(activity, fragment, authorities) },
            { signOut(activity, authorities) })
    }

    private fun signOut(activity: AppCompatActivity, authorities: List<String>) {
        coroutineScope.launch {
            signOutAsync(activity, authorities)
        }
    }

    private suspend fun signOutAsync(
        activity: AppCompatActivity,
        authorities: List<String>,
    ) {
        // clear app lock only after signing out
        ExplicitLogoutCommand().signOutAll(activity, authorities)
        appLockRepository.clearAppLock()
    }

    private suspend fun showObscureContentFragment(activity: AppCompatActivity) =
        suspendCoroutine<SplashDialogFragment> { continuation ->
            synchronized(SplashDialogFragment.Companion) {
                val onAttached: (SplashDialogFragment) -> Unit = { fragment ->
                    obscureFragment = WeakReference(fragment)
                    continuation.resume(fragment)
                }

                // Reuses a splash already in the fragment manager under the same tag, so repeated
                // events do not stack splashes. The tag must match the one passed to show.
                val splashDialogFragment = activity.supportFragmentManager.fragments
                    .firstOrNull { it.tag == "obscure_screen_dialog" } as? SplashDialogFragment
                    ?: SplashDialogFragment()

                if (!splashDialogFragment.isAdded) {
                    // A newly shown splash resumes the caller only when its onDismissCallback
                    // runs. It is added at once, so the next lifecycle event finds it.
                    splashDialogFragment.onDismissCallback = { onAttached(splashDialogFragment) }
                    splashDialogFragment.showNow(
                        activity.supportFragmentManager,
                        "obscure_screen_dialog"
                    )
                } else {
                    // The splash is already attached, so the caller resumes right away.
                    onAttached(splashDialogFragment)
                }
            }
        }

    private fun showDialogNoBiometricAvailable(activity: AppCompatActivity) {
        val builder = AlertDialog.Builder(activity)
        with(builder) {
            setMessage(R.string.biometric_not_configured_message)
            setTitle(R.string.biometric_not_configured_title)
            // The user must press a button to close this dialog.
            setCancelable(false)
            setNegativeButton(R.string.biometric_not_configured_negative_button, null)
            // Offers the settings button only when some activity can handle
            // ACTION_SECURITY_SETTINGS.
            if (securitySettingsAvailable) {
                setPositiveButton(
                    R.string.biometric_not_configured_positive_button,
                    AppLockClickListener(this@AppLockUi, activity)
                )
            }
        }
        // This dialog is not stored in dialog, so dismissDialog never closes it and it does not
        // block the lifecycle observer.
        builder.show()
    }
}
