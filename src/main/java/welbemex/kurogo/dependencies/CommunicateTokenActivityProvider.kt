package welbemex.kurogo.dependencies

import welbemex.kurogo.activity.ActivityLifecycleMonitor

class CommunicateTokenActivityProvider(
    private val monitor: ActivityLifecycleMonitor,
) : suspend () -> Any? {
    /**
     * The result is nullable, so callers must handle having no activity.
     */
    override suspend fun invoke(): Any? = monitor.getActivity()
}
