/*
 * Schedules a service to run through JobScheduler almost immediately. The JobConfig must be a
 * JobIdConfig, whose id becomes the job id. If the system service is unavailable, nothing is
 * scheduled and only a debug line is logged.
 */
package app.lifecycle

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import com.welbemex.beacon.logDebug

class JobSchedulerHelper(context: Context) {

  /**
   * The application context is kept rather than the passed one.
   */
  val appContext : Context = context.applicationContext

  interface JobConfig

  class JobIdConfig(val jobId: Int) : JobConfig

  fun scheduleJob(serviceClass: Class<out Service>, config: JobConfig) {
    val jobScheduler = appContext.getSystemService(JobScheduler::class.java)
    if (jobScheduler != null) {
      val componentName = ComponentName(appContext, serviceClass)
      val jobInfoBuilder: JobInfo.Builder =
        JobInfo.Builder((config as JobIdConfig).jobId, componentName)
      jobInfoBuilder.setPersisted(false)
      // A 1 ms minimum latency and a 1 ms override deadline make the job eligible to run right
      // away, without waiting on other constraints.
      jobInfoBuilder.setMinimumLatency(1)
      jobInfoBuilder.setOverrideDeadline(1)
      val jobInfo: JobInfo = jobInfoBuilder.build()
      logDebug("Scheduling job")
      jobScheduler.schedule(jobInfo)
    } else {
      logDebug("Unable to get JobScheduler")
    }
  }
}
