/*
 * Timer callback that, while holding the timer's monitor, refreshes the lock state from storage
 * and then asks the timer to reschedule.
 */
package app.applock

import java.util.TimerTask
import welbemex.kurogo.applock.AppLockTimer

class AppLockTimerTask(private val timer: AppLockTimer) : TimerTask() {
    override fun run() {
        synchronized(timer) {
            timer.appLockRepository.refreshLockState()
            timer.reschedule()
        }
    }
}
