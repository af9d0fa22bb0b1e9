package com.welbemex.beacon

import android.content.Context
import app.lifecycle.JobSchedulerHelper

/**
 * Holds the background service runner for the proximity plugin service.
 */
class ProximityPluginServiceController(context: Context) : ServiceLifecycle {
    /**
     * Starts as STOPPED; ProximityPluginService sets it as it starts and stops.
     */
    var runState: ServiceLifecycle.RunState = ServiceLifecycle.RunState.STOPPED

    val jobSchedulerHelper: JobSchedulerHelper by lazy {
        JobSchedulerHelper(
            context = context,
        )
    }

    var service: ProximityPluginService? = null
}
