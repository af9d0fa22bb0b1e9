/*
 * Suspending callable that returns whatever the lifecycle monitor's getActivity yields.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.activity.ActivityLifecycleMonitor

class UserMenuPresenterActivityReference(private val monitor: ActivityLifecycleMonitor) {
    suspend operator fun invoke() = monitor.getActivity()
}
