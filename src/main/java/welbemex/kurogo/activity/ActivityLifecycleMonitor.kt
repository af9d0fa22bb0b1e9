/*
 * Keeps the app's current activity and foreground state by receiving the platform's activity
 * lifecycle callbacks. Each callback first updates ActivityTracker and then calls dispatch, which
 * notifies data-binding observers with an event id and calls the registered listeners. Stop is the
 * exception: it dispatches before the tracker is told, and only when the current activity stops.
 * The listener list is guarded by this object's monitor.
 */
package welbemex.kurogo.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.BaseObservable
import app.core.lifecycle.LifecycleEventListener
import app.lifecycle.ActivityTracker
import com.welbemex.beacon.lifecycle.getActivity

/**
 * Tracks the app's current activity (through [ActivityTracker]) and its lifecycle. Property ids
 * notified to observers (and event ids passed to listeners): [CREATED], [STARTED] (started/stopped, i.e. foreground state),
 * [RESUMED] (resumed/paused) and [DESTROYED].
 */
class ActivityLifecycleMonitor : BaseObservable(), Application.ActivityLifecycleCallbacks {

    /**
     * Holds the activity that currentActivity and awaitActivity return; each lifecycle callback
     * forwards to it.
     */
    private val tracker = ActivityTracker()
    val currentActivity: AppCompatActivity?
        get() = tracker.currentActivity
    /**
     * Set by the start of any activity and cleared only by the stop of the current one.
     */
    private var started = false
    private val listeners = mutableListOf<LifecycleEventListener>()

    fun currentActivity(): AppCompatActivity? = currentActivity

    fun hasActivity() = currentActivity != null

    fun isActivityStarted() = started

    /**
     * False while no activity is tracked, even if the started flag is still set.
     */
    fun isInForeground() = started && currentActivity != null

    /** Suspends until an activity of the app exists, then returns it. */
    suspend fun awaitActivity(): AppCompatActivity = tracker.getActivity()

    suspend fun getActivity(): AppCompatActivity = awaitActivity()

    @Synchronized
    fun addListener(listener: LifecycleEventListener) {
        listeners += listener
    }

    @Synchronized
    fun removeListener(listener: LifecycleEventListener) {
        listeners -= listener
    }

    /**
     * Observers hear every activity's events, but listeners are called only for AppCompatActivity
     * instances.
     */
    private fun dispatch(activity: Activity, event: Int) {
        notifyPropertyChanged(event)
        if (activity is AppCompatActivity) {
            // The list is copied under the lock and the listeners run outside it, so a listener
            // may add or remove listeners during dispatch.
            synchronized(this) { listeners.toList() }.forEach { it.invoke(activity, event) }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        tracker.onActivityCreated(activity, savedInstanceState)
        dispatch(activity, CREATED)
    }

    override fun onActivityStarted(activity: Activity) {
        tracker.onActivityStarted(activity)
        started = true
        dispatch(activity, STARTED)
    }

    override fun onActivityResumed(activity: Activity) {
        tracker.onActivityResumed(activity)
        dispatch(activity, RESUMED)
    }

    override fun onActivityPaused(activity: Activity) {
        tracker.onActivityPaused(activity)
        dispatch(activity, RESUMED)
    }

    override fun onActivityStopped(activity: Activity) {
        // Compared before the tracker hears of the stop. A stop of any other activity leaves the
        // started flag and observers untouched.
        if (activity === currentActivity) {
            started = false
            dispatch(activity, STARTED)
        }
        tracker.onActivityStopped(activity)
    }

    /**
     * Saving state is not an event here: no observer or listener is told.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        tracker.onActivityDestroyed(activity)
        dispatch(activity, DESTROYED)
    }

    /**
     * These ids are both property ids and listener event ids. AppLockTimer matches on the literal
     * 1, so STARTED must stay 1.
     */
    companion object {
        const val CREATED = 2
        const val STARTED = 1
        const val RESUMED = 3
        const val DESTROYED = 4
    }
}
