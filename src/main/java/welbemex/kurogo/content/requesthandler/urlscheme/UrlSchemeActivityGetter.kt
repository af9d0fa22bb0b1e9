/*
 * Wraps an ActivityLifecycleMonitor as a suspend supplier function; each call asks the monitor
 * again and may return null.
 */
package welbemex.kurogo.content.requesthandler.urlscheme

import androidx.appcompat.app.AppCompatActivity
import welbemex.kurogo.activity.ActivityLifecycleMonitor

class UrlSchemeActivityGetter(
    private val monitor : ActivityLifecycleMonitor
) : suspend () -> AppCompatActivity? {
    override suspend fun invoke(): AppCompatActivity? {
        return monitor.getActivity()
    }
}
