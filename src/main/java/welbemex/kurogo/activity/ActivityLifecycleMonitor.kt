package welbemex.kurogo.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.BaseObservable
import app.core.lifecycle.LifecycleEventListener
import kotlinx.coroutines.CompletableDeferred

/**
 * Tracks the app's current activity and its lifecycle. Property ids notified to observers (and
 * event ids passed to listeners): [CREATED], [STARTED] (started/stopped, i.e. foreground state),
 * [RESUMED] (resumed/paused) and [DESTROYED].
 */
class ActivityLifecycleMonitor : BaseObservable(), Application.ActivityLifecycleCallbacks {

    var currentActivity: AppCompatActivity? = null
        private set
    private var started = false
    private var resumed = false
    private var pending = CompletableDeferred<AppCompatActivity>()
    private val listeners = mutableListOf<LifecycleEventListener>()

    fun currentActivity(): AppCompatActivity? = currentActivity

    fun hasActivity() = currentActivity != null

    fun isActivityStarted() = started

    fun isInForeground() = started && currentActivity != null

    /** Suspends until an activity of the app exists, then returns it. */
    suspend fun awaitActivity(): AppCompatActivity = currentActivity ?: pending.await()

    suspend fun getActivity(): AppCompatActivity = awaitActivity()

    @Synchronized
    fun addListener(listener: LifecycleEventListener) {
        listeners += listener
    }

    @Synchronized
    fun removeListener(listener: LifecycleEventListener) {
        listeners -= listener
    }

    private fun track(activity: Activity) {
        if (activity is AppCompatActivity && !activity.isFinishing) {
            currentActivity = activity
            if (!pending.isCompleted) {
                pending.complete(activity)
            }
        }
    }

    private fun dispatch(activity: Activity, event: Int) {
        notifyPropertyChanged(event)
        if (activity is AppCompatActivity) {
            synchronized(this) { listeners.toList() }.forEach { it.invoke(activity, event) }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        track(activity)
        dispatch(activity, CREATED)
    }

    override fun onActivityStarted(activity: Activity) {
        track(activity)
        started = true
        dispatch(activity, STARTED)
    }

    override fun onActivityResumed(activity: Activity) {
        track(activity)
        resumed = true
        dispatch(activity, RESUMED)
    }

    override fun onActivityPaused(activity: Activity) {
        resumed = false
        dispatch(activity, RESUMED)
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity === currentActivity) {
            started = false
            dispatch(activity, STARTED)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === currentActivity) {
            currentActivity = null
            pending = CompletableDeferred()
        }
        dispatch(activity, DESTROYED)
    }

    companion object {
        const val CREATED = 2
        const val STARTED = 1
        const val RESUMED = 3
        const val DESTROYED = 4
    }
}
