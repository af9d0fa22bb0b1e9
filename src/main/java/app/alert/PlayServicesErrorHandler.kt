/*
 * Reports a Play Services failure in one of three ways, depending on whether the app is in the
 * foreground and whether the exception can be resolved. In the foreground, a resolvable failure
 * starts its resolution intent from an activity supplied by a suspend function. An unresolvable
 * one shows its message in a dialog on the main dispatcher. In the background, a notification
 * carries the exception to ProximityActivity. The suspend suppliers run only inside launched
 * coroutines, so handleFailure returns before any dialog or resolution appears.
 */
package app.alert

import android.content.Context
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.welbemex.beacon.ProximityActivity
import com.welbemex.beacon.playservicesgeofence.PlayServicesException
import com.welbemex.beacon.showNotificationWithDefaults
import com.welbemex.imodo.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayServicesErrorHandler(
    context: Context,
    val coroutineScope: CoroutineScope,
    val isApplicationInForeground: () -> Boolean,
    val getActivity: suspend () -> AppCompatActivity,
    val createAlertDialogBuilder: suspend () -> AlertDialog.Builder
) {

    /**
     * Only the application context is kept, so the resources, strings and notification below never
     * depend on the caller's context.
     */
    val appContext: Context = context.applicationContext

    fun handleFailure(exception: PlayServicesException) {
        if (isApplicationInForeground()) {
            if (exception.isResolvable) {
                val intentSender = exception.resolution!!.intentSender
                val requestCode =
                    appContext.resources.getInteger(R.integer.play_services_resolution_activity_request_code)
                // No dispatcher is given here, so this runs on the scope's own dispatcher, unlike
                // the dialog branch, which forces Main.
                coroutineScope.launch {
                    getActivity().startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0)
                }
            } else {
                coroutineScope.launch(Dispatchers.Main) {
                    createAlertDialogBuilder()
                        .setMessage(exception.message)
                        .show()
                }
            }
        } else {
            // In the background the failure is reported through a notification instead of a dialog
            val intent = ProximityActivity.createIntent(appContext).apply {
                putExtra("action", "playServicesFailureAction")
                // The cast throws ClassCastException if the exception instance is not Parcelable.
                putExtra("error", exception as Parcelable)
            }
            val title = appContext.getString(R.string.play_services_failure_notification_title)
            appContext.showNotificationWithDefaults(
                intent,
                R.id.play_services_failure_start_activity_request_code,
                R.id.location_service_status_notification_id,
                title,
                exception.message,
                title
            )
        }
    }
}
