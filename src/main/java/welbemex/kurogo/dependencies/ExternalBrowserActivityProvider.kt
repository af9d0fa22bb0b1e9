/*
 * Suspending provider giving external browser code the monitor's current activity on each call.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.activity.ActivityLifecycleMonitor

class ExternalBrowserActivityProvider(
    private val monitor: ActivityLifecycleMonitor,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = monitor.getActivity()
}
