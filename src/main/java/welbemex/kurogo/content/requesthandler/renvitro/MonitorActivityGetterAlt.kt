package welbemex.kurogo.content.requesthandler.renvitro

import d.b.c.i_2
import welbemex.kurogo.activity.ActivityLifecycleMonitor

/**
 * Behaves the same as MonitorActivityGetter; both delegate to monitor.getActivity().
 */
class MonitorActivityGetterAlt(
    private val monitor: ActivityLifecycleMonitor,
): suspend () -> i_2 {
    override suspend fun invoke(): i_2 {
        return monitor.getActivity()
    }
}
