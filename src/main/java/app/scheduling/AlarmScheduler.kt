/*
 * Implements TimerControl with one non-waking RTC alarm that fires
 * UpdateLocalMessagesBroadcastReceiver. schedule takes an absolute time in seconds and multiplies
 * it by 1000, so 5 becomes 5000 ms after the epoch. schedule and reset build the same
 * PendingIntent, with the same request code and target. Because of that, a new schedule replaces
 * any pending alarm and reset cancels it.
 */
package app.scheduling

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import e.j.b.c.scheduler.TimerControl
import com.welbemex.beacon.taskscheduling.UpdateLocalMessagesBroadcastReceiver
import com.welbemex.imodo.R

class AlarmScheduler(context: Context) : TimerControl {

  /**
   * The context is stored exactly as passed, not converted to the application context.
   */
  val appContext: Context = context

  override fun schedule(seconds: Long) {
    val alarmManager = appContext.getSystemService(AlarmManager::class.java)
    // Without an AlarmManager, the call does nothing.
    if (alarmManager == null) {
      return
    }
    val intent = Intent(appContext, UpdateLocalMessagesBroadcastReceiver::class.java)
    // The request code and intent must stay identical to those in reset, or the cancel will not
    // match this alarm.
    val pendingIntent =
      PendingIntent.getBroadcast(
        appContext,
        R.id.update_local_messages_broadcast_receiver,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      )
    // seconds is an absolute wall-clock time in seconds
    alarmManager.set(AlarmManager.RTC, seconds * 1000, pendingIntent)
  }

  override fun reset() {
    val alarmManager = appContext.getSystemService(AlarmManager::class.java)
    if (alarmManager == null) {
      return
    }
    // A fresh but equal PendingIntent is enough for cancel to find the alarm that schedule set.
    alarmManager.cancel(
      PendingIntent.getBroadcast(
        appContext,
        R.id.update_local_messages_broadcast_receiver,
        Intent(appContext, UpdateLocalMessagesBroadcastReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      )
    )
  }

}
