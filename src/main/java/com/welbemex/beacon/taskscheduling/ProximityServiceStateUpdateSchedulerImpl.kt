/*
 * Keeps one exact wake-up alarm set for the earliest future beacon start or end time, so the
 * state-update receiver fires when a trigger window opens or closes. awaitNextRun loads beacons,
 * picks the soonest future boundary and sets the alarm, or cancels when none remains. Both methods
 * build the same request code, receiver intent and flags, so the system treats their
 * PendingIntents as equal and a new alarm replaces the old one.
 */
package com.welbemex.beacon.taskscheduling

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.welbemex.beacon.timing.EndpointTracker
import com.welbemex.imodo.R
import e.j.b.c.repository.BeaconDataSource
import e.j.b.c.scheduler.PeriodicJob

public class ProximityServiceStateUpdateSchedulerImpl(
    context: Context,
    private val campaignDataRepository: BeaconDataSource,
    private val calculator: EndpointTracker
) : PeriodicJob {

    private val appContext = context.applicationContext

    override fun cancel() {
        appContext.getSystemService(AlarmManager::class.java)?.cancel(
            PendingIntent.getBroadcast(
                appContext,
                R.id.proximity_service_state_update_broadcast_receiver,
                Intent(appContext, ProximityServiceStateUpdateBroadcastReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
    }

    override suspend fun awaitNextRun() {
        val beacons = campaignDataRepository.loadBeacons()
        val currentTime = calculator.getCurrentTimestampSeconds()
        // Only times strictly after now count, so a boundary equal to the current second is
        // skipped; with now=100 and starts {90, 150, null}, the result is 150.
        val nextStartTimeInSeconds = beacons.mapNotNull { it.trigger.startTimestampSeconds }
            .filter { it > currentTime }
            .minOrNull()
        val nextStopTimeInSeconds = beacons.mapNotNull { it.trigger.endTimestampSeconds }
            .filter { it > currentTime }
            .minOrNull()
        // A tie goes to START: start 200 and stop 200 yield START. A missing side counts as
        // Long.MAX_VALUE, so the other side wins alone.
        val nextTask = when {
            nextStartTimeInSeconds != null &&
                nextStartTimeInSeconds <= (nextStopTimeInSeconds ?: Long.MAX_VALUE) -> {
                EndpointTracker.EndpointResult(
                    nextStartTimeInSeconds,
                    EndpointTracker.EventType.START
                )
            }
            nextStopTimeInSeconds != null &&
                nextStopTimeInSeconds < (nextStartTimeInSeconds ?: Long.MAX_VALUE) -> {
                EndpointTracker.EndpointResult(
                    nextStopTimeInSeconds,
                    EndpointTracker.EventType.STOP
                )
            }
            else -> null
        }
        // With no future boundary, the elvis branch cancels any pending alarm so a stale one
        // cannot fire.
        nextTask?.run {
            // RTC_WAKEUP takes wall-clock milliseconds, so the seconds are scaled: 150 becomes
            // 150000.
            val nextRunTimeInMilliseconds = timestampSeconds * 1_000
            appContext.getSystemService(AlarmManager::class.java)?.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                nextRunTimeInMilliseconds,
                PendingIntent.getBroadcast(
                    appContext,
                    R.id.proximity_service_state_update_broadcast_receiver,
                    Intent(appContext, ProximityServiceStateUpdateBroadcastReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        } ?: cancel()
    }
}
