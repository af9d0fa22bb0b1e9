package com.welbemex.beacon

import android.content.Context
import app.lifecycle.JobSchedulerHelper

/**
 * Holds the background service runner for the proximity plugin service.
 */
class ProximityPluginServiceController(context: Context) : ServiceLifecycle {
    /**
     * Starts as STOPPED, and only this class can change it.
     */
    var state: ServiceLifecycle.RunState = ServiceLifecycle.RunState.STOPPED
        private set

    private val proximityPluginServiceRunner: JobSchedulerHelper by lazy {
        JobSchedulerHelper(
            context = context,
        )
    }

    var service: ProximityPluginService? = null
}
