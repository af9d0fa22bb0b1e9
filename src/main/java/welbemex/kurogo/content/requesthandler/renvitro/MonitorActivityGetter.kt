/*
 * Exposes ActivityLifecycleMonitor.getActivity as a suspending function value, matching the
 * getActivity parameter the handlers take.
 */
package welbemex.kurogo.content.requesthandler.renvitro

import androidx.appcompat.app.AppCompatActivity
import welbemex.kurogo.activity.ActivityLifecycleMonitor

class MonitorActivityGetter(
    private val monitor: ActivityLifecycleMonitor,
): suspend () -> AppCompatActivity {
    override suspend fun invoke(): AppCompatActivity {
        return monitor.getActivity()
    }
}
