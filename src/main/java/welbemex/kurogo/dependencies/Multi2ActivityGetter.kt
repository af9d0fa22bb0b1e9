package welbemex.kurogo.dependencies

import welbemex.kurogo.activity.ActivityLifecycleMonitor

internal class Multi2ActivityGetter(private val monitor: ActivityLifecycleMonitor) :
    suspend () -> Any? {
    /**
     * Queried lazily at each suspend call, so the result may be null.
     */
    override suspend fun invoke(): Any? = monitor.getActivity()
}
