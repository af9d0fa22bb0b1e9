/*
 * Suspending provider that fetches the monitor's current activity on each call, typed as Any?.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.activity.ActivityLifecycleMonitor

class ContentDownloaderActivityProvider(
    private val monitor: ActivityLifecycleMonitor,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = monitor.getActivity()
}
