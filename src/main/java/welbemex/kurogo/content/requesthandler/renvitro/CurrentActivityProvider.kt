/*
 * Adapts RenviTroHandlerDependencies to a plain function that returns the activity its
 * activityLifecycleMonitor reports as current, possibly null.
 */
package welbemex.kurogo.content.requesthandler.renvitro

import androidx.appcompat.app.AppCompatActivity
import app.kgo.urlhandlers.RenviTroHandlerDependencies

class CurrentActivityProvider(
    private val dependencies: RenviTroHandlerDependencies,
) : () -> AppCompatActivity? {
    override fun invoke(): AppCompatActivity? {
        return dependencies.activityLifecycleMonitor.currentActivity()
    }
}
