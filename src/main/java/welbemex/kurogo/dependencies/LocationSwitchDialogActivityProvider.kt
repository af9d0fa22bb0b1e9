/*
 * Suspending provider giving the location switch dialog the monitor's current activity on each
 * call.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.activity.ActivityLifecycleMonitor

class LocationSwitchDialogActivityProvider(
    private val monitor: ActivityLifecycleMonitor,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = monitor.getActivity()
}
