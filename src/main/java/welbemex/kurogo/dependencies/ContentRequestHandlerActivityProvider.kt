/*
 * Suspending provider giving the content request handler the monitor's current activity on each
 * call.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.activity.ActivityLifecycleMonitor

class ContentRequestHandlerActivityProvider(
    private val monitor: ActivityLifecycleMonitor,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = monitor.getActivity()
}
