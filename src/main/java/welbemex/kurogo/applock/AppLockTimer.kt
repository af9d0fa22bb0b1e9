package welbemex.kurogo.applock

import androidx.databinding.Observable
import app.applock.AppLockRepository
import app.applock.AppLockTimerTask
import java.util.Timer
import welbemex.kurogo.activity.ActivityLifecycleMonitor

/**
 * Locks the app once it has stayed in the background for the app-lock timeout of the signed-in
 * authorities: the countdown starts when the app leaves the foreground and stops when it returns.
 */
class AppLockTimer(
    val appLockRepository: AppLockRepository,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
) {
    private val timer = Timer("app-lock", true)
    private var task: AppLockTimerTask? = null

    init {
        activityLifecycleMonitor.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // 1 is the started/stopped state of the app's activities
                if (propertyId == 1) reschedule()
            }
        })
    }

    @Synchronized
    fun reschedule() {
        task?.cancel()
        task = null
        val timeoutMillis = appLockRepository.getTimeoutMillis() ?: return
        if (!activityLifecycleMonitor.isInForeground()) {
            task = AppLockTimerTask(this).also { timer.schedule(it, timeoutMillis) }
        }
    }
}
