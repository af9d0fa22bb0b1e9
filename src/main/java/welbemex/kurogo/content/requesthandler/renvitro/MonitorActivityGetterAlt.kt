/*
 * Works like MonitorActivityGetter: a suspending function value that passes each call on to the
 * monitor's getActivity.
 */
package welbemex.kurogo.content.requesthandler.renvitro

import androidx.appcompat.app.AppCompatActivity
import welbemex.kurogo.activity.ActivityLifecycleMonitor

class MonitorActivityGetterAlt(
    private val monitor: ActivityLifecycleMonitor,
): suspend () -> AppCompatActivity {
    override suspend fun invoke(): AppCompatActivity {
        return monitor.getActivity()
    }
}
