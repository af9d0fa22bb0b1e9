/*
 * Acts as a (Unit) -> Unit callback that asks the owner's jobSchedulerHelper to schedule
 * ProximityPluginService, depending on the owner's run state. The job id comes from
 * R.id.proximity_service_job_scheduler_id.
 */
package com.welbemex.beacon.dependencies

import com.welbemex.beacon.ProximityPluginServiceController
import com.welbemex.beacon.ServiceLifecycle
import com.welbemex.beacon.ProximityPluginService
import com.welbemex.imodo.R
import app.lifecycle.JobSchedulerHelper

class ProximityStartAction(private val owner: ProximityPluginServiceController) : (Unit) -> Unit {
    /**
     * The Unit argument carries no data and is ignored.
     */
    override fun invoke(unit: Unit) {
        // Only schedule the service job while the service is stopped
        if (owner.runState === ServiceLifecycle.RunState.STOPPED) {
            owner.jobSchedulerHelper.scheduleJob(
                ProximityPluginService::class.java,
                JobSchedulerHelper.JobIdConfig(R.id.proximity_service_job_scheduler_id)
            )
        }
    }
}
