package welbemex.kurogo.content.requesthandler.renvitro

import d.b.c.i_2
import welbemex.kurogo.activity.ActivityLifecycleMonitor

/**
 * Suspends until the monitor supplies an activity, so the result is never null.
 */
class MonitorActivityGetter(
    private val monitor: ActivityLifecycleMonitor,
): suspend () -> i_2 {
    override suspend fun invoke(): i_2 {
        return monitor.getActivity()
    }
}
