/*
 * Asks the user through a dialog to turn on location services, then reports whether the given
 * provider is enabled. Callers suspend on a deferred kept in dialogResult, and either dialog
 * button completes it. The settings button first opens the system location settings and waits for
 * that screen's result on the activityResult flow. The field is reset to null before completion,
 * so a later call shows a new dialog.
 */
package welbemex.kurogo.activity

import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.activityresult.ActivityResult
import com.welbemex.imodo.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class EnableLocationServiceRequester(
    private val activityResult: Flow<ActivityResult?>,
    private val getActivity: suspend () -> AppCompatActivity
) {
    /**
     * Non-null only while a dialog or the settings screen it opened is pending.
     */
    private var dialogResult: CompletableDeferred<Unit>? = null

    suspend fun enableLocationService(locationManager: LocationManager, locationProvider: String): Boolean {
        showDialogToEnableLocationServiceInSettings()

        // Checked only after the dialog resolves, so any change made in settings is reflected
        // here.
        return locationManager.isProviderEnabled(locationProvider)
    }

    // Callers arriving while the dialog is open wait for the same pending result.
    private suspend fun showDialogToEnableLocationServiceInSettings() {
        coroutineScope {
            val result = dialogResult ?: run {
                val result = CompletableDeferred<Unit>()
                // Stored before getActivity can suspend, so a caller arriving during that
                // suspension reuses this deferred instead of building a second dialog.
                this@EnableLocationServiceRequester.dialogResult = result

                val activity = getActivity()
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.location_services_title)
                builder.setMessage(R.string.location_services_rqrd_body)
                builder.setPositiveButton(R.string.common_settings) { _, _ ->
                    CoroutineScope(Dispatchers.Main).launch {
                        requestEnableLocationServiceInSettings()
                        this@EnableLocationServiceRequester.dialogResult = null
                        result.complete(Unit)
                    }
                }
                builder.setNegativeButton(R.string.btn_continue) { _, _ ->
                    this@EnableLocationServiceRequester.dialogResult = null
                    result.complete(Unit)
                }

                // Back presses or outside taps cannot close the dialog, so only the buttons
                // complete the deferred and release the awaiting callers.
                builder.setCancelable(false)
                // Shown on the main thread; coroutineScope also waits for this child before
                // returning.
                launch(Dispatchers.Main) {
                    builder.show()
                }

                result
            }

            result.await()
        }
    }

    private suspend fun requestEnableLocationServiceInSettings() {
        val activity = getActivity()
        val requestCode = activity.resources.getInteger(R.integer.enable_location_services_in_settings_request_code)
        // Null emissions and results for other request codes are skipped; first below suspends
        // until the settings screen reports back.
        val flow = activityResult.filterNotNull().filter { it.requestCode == requestCode }
        activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
        flow.first()
    }
}
