/*
 * Suspending getter that returns the monitor's current activity as an AppCompatActivity; the web
 * bridge factory uses it to reach a concrete activity type.
 */
package welbemex.kurogo.dependencies

import androidx.appcompat.app.AppCompatActivity
import welbemex.kurogo.activity.ActivityLifecycleMonitor

internal class Multi2ActivityGetter(private val monitor: ActivityLifecycleMonitor) :
    suspend () -> AppCompatActivity {
    override suspend fun invoke(): AppCompatActivity = monitor.getActivity()
}
