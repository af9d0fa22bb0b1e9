package welbemex.kurogo.content.requesthandler.renvitro

import d.b.c.i_2
import app.kgo.urlhandlers.RenviTroHandlerDependencies

/**
 * Returns null when there is no current activity, unlike the suspending getters.
 */
class CurrentActivityProvider(
    private val dependencies: RenviTroHandlerDependencies,
) : () -> i_2? {
    override fun invoke(): i_2? {
        return dependencies.activityLifecycleMonitor.currentActivity()
    }
}
