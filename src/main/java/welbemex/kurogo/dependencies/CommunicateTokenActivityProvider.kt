/*
 * Suspending provider that returns the lifecycle monitor's current activity, typed as an
 * AppCompatActivity.
 */
package welbemex.kurogo.dependencies

import androidx.appcompat.app.AppCompatActivity

import welbemex.kurogo.activity.ActivityLifecycleMonitor

class CommunicateTokenActivityProvider(
    private val monitor: ActivityLifecycleMonitor,
) : suspend () -> AppCompatActivity {
    /**
     * The activity is asked for on every call and never stored here.
     */
    override suspend fun invoke(): AppCompatActivity = monitor.getActivity()
}
