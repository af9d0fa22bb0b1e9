/*
 * Suspending provider giving location code the monitor's current activity on each call.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.activity.ActivityLifecycleMonitor

class LocationActivityProvider(
    private val monitor: ActivityLifecycleMonitor,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = monitor.getActivity()
}
