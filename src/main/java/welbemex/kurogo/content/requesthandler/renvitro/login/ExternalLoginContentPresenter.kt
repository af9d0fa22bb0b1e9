package welbemex.kurogo.content.requesthandler.renvitro.login

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import app.renvitro.MutableRenviTro
import app.core.lifecycle.LifecycleEventListener
import app.util.CachePolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import welbemex.kurogo.activity.ActivityLifecycleMonitor
import welbemex.kurogo.activity.LoginActivity
import welbemex.kurogo.activity.TabLoginActivity

/**
 * This class is used to start [TabLoginActivity] for the given [MutableRenviTro].
 *
 */
class ExternalLoginContentPresenter(
    private val coroutineScope: CoroutineScope,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor
) {

    private var loginInProgress = false

    init {
        // Runs for every lifecycle event and checks the current activity at that moment, not the
        // LifecycleOwner passed in, which is ignored.
        val callback: (LifecycleOwner, Int) -> Unit = { _, event ->
            // reset the flag on lifecycle event 3 of the tab login activity
            if (event == 3 &&
                activityLifecycleMonitor.currentActivity is TabLoginActivity
            ) {
                loginInProgress = false
            }
        }
        activityLifecycleMonitor.addListener(LifecycleEventListener(callback))
    }

    /**
     * Returns at once; the login activity is started on the presenter's scope once awaitActivity
     * yields an activity.
     */
    fun showLoginContent(renviTro: MutableRenviTro): Boolean {
        // One login activity at a time: the flag is reset when the tab login activity goes away.
        if (loginInProgress) {
            return false
        }
        loginInProgress = true
        coroutineScope.launch {
            val activity = activityLifecycleMonitor.awaitActivity()
            val launchUrl = Intent(activity, TabLoginActivity::class.java).apply {
                // Add a parameter initiating the login url and coming from the appropriate url
                putExtra(LoginActivity.TAG, CachePolicy.buildLoginUrl(activity, renviTro))
            }
            // Assigning flags replaces any set earlier; results for this launch return under
            // request code 30.
            launchUrl.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivityForResult(launchUrl, 30)
        }
        return true
    }
}
