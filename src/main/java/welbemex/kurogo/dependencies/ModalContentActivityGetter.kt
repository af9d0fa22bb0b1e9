/*
 * Suspending getter that returns whatever activity the lifecycle monitor reports at call time,
 * typed as Any?.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.activity.ActivityLifecycleMonitor

internal class ModalContentActivityGetter(private val receiver: ActivityLifecycleMonitor) :
    suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return receiver.getActivity()
    }
}
