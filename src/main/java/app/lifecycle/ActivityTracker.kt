/*
 * Tracks which AppCompatActivity is currently usable by listening to application lifecycle
 * callbacks. Created, started and resumed events record the activity, while stopped and destroyed
 * events clear it only if it is still the recorded one. Resume and pause also toggle a foreground
 * flag. A caller waiting for an activity can put a CompletableDeferred in listener, and the next
 * tracked activity completes it.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CompletableDeferred

class ActivityTracker : Application.ActivityLifecycleCallbacks {
  /**
   * True between onActivityResumed and onActivityPaused; stopping or destroying an activity does
   * not reset it.
   */
  var resumed: Boolean = false

  var currentActivity: AppCompatActivity? = null

  /**
   * A CompletableDeferred completes only once, so later tracked activities do not replace the
   * first value a waiter receives.
   */
  var listener : CompletableDeferred<AppCompatActivity>? = null

  fun trackActivity(activity: Activity) {
    // Only AppCompatActivity instances still alive are tracked. Any other activity leaves currentActivity and
    // the listener untouched.
    if(activity is AppCompatActivity && !activity.isFinishing && !activity.isDestroyed){
      currentActivity = activity
      listener?.complete(activity)
    }
  }

  @Synchronized
  fun untrackActivity(activity: Activity) {
    // Comparing against the recorded instance means a late stop from an older activity does not
    // clear a newer one that has already started.
    if (currentActivity == activity) {
      currentActivity = null
    }
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    trackActivity(activity)
  }

  override fun onActivityDestroyed(activity: Activity) {
    untrackActivity(activity)
  }

  override fun onActivityPaused(activity: Activity) {
    resumed = false
  }

  override fun onActivityResumed(activity: Activity) {
    trackActivity(activity)
    resumed = true
  }

  override fun onActivityStarted(activity: Activity) {
    trackActivity(activity)
  }

  override fun onActivityStopped(activity: Activity) {
    // Because stop untracks, currentActivity is null from onStop until the next start or resume.
    untrackActivity(activity)
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
