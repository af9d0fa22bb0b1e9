/*
 * Shows location permission dialogs for the given activity. showRationale suspends its caller
 * until the user dismisses a message dialog, which makes it usable in sequential coroutine
 * permission flows. showSettingsDialog offers to open the app's system settings through the
 * injected callback. Cancelling it finishes the activity when that activity is a
 * ProximityActivity.
 */
package app.permission

import android.content.DialogInterface
import com.welbemex.beacon.ProximityActivity
import com.welbemex.imodo.R
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import welbemex.kurogo.application.AppConfig

class LocationPermissionUi(
    val activity: androidx.appcompat.app.AppCompatActivity,
    val rationaleRes: Int,
    val neutralRes: Int,
    val openAndroidAppSettings: () -> Unit
) {
  /**
   * OK has no listener of its own; it dismisses the dialog, which fires the dismiss listener, so
   * OK, back and outside touches all resume the coroutine.
   */
  suspend fun showRationale(message: String): Unit {
    suspendCoroutine { cont: Continuation<Unit> ->
      val builder = AlertDialog.Builder(activity)
      builder.setMessage(message)
      builder.setPositiveButton(R.string.ok, null)
      builder.setOnDismissListener(object : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
          cont.resume(Unit)
        }
      })
      // Showing is posted to the UI thread, so showRationale may be called from any thread.
      activity.runOnUiThread(object : Runnable {
        override fun run() {
          builder.show()
        }
      })
    }
  }

  /**
   * Unlike showRationale, this shows the dialog on the calling thread and returns at once, so it
   * must be called on the UI thread.
   */
  fun showSettingsDialog() {
    val builder = AlertDialog.Builder(activity)
    val message = activity.getString(
        R.string.location_permission_settings_message_format,
        AppConfig.getAppName()
    )
    builder.setMessage(message)
    builder.setPositiveButton(R.string.settings, object : DialogInterface.OnClickListener {
      override fun onClick(dialog1: DialogInterface, which: Int) {
        openAndroidAppSettings()
      }
    })
    builder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
      override fun onClick(dialog2: DialogInterface, button: Int) {
        var idActivity: androidx.appcompat.app.AppCompatActivity? = activity
        // The activity is finished only if it is a ProximityActivity that is still alive;
        // otherwise Cancel just dismisses the dialog.
        if (idActivity is ProximityActivity
            && !activity.isFinishing && !activity.isDestroyed) {
          activity.finish()
        }
      }
    })
    builder.show()
  }

}
