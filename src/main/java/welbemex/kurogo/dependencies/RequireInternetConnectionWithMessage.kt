/*
 * Suspends the caller behind a non-cancelable no-connection dialog until the network status flow
 * stops passing InternetConnectionPredicate. The activity comes from the lifecycle monitor, and
 * the dialog is only created here and handed to NetworkStatusDialogCollector with each status;
 * dismissal follows once collection ends.
 */
package welbemex.kurogo.dependencies

import android.app.AlertDialog
import app.util.CancelClickListener
import app.util.SettingsClickListener
import com.welbemex.imodo.R
import kotlinx.coroutines.flow.takeWhile

class RequireInternetConnectionWithMessage(
    private val impl: EntryPointDependenciesImpl
) {
    suspend operator fun invoke() {
        val activity = impl.activityLifecycleMonitor.getActivity()
        // Because setCancelable is false, back presses and outside taps leave the dialog open.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.error_not_connected)
            .setCancelable(false)
            .setMessage(R.string.error_not_connected_detail)
            .setPositiveButton(
                R.string.common_settings,
                SettingsClickListener(activity)
            )
            .setNegativeButton(
                android.R.string.cancel,
                CancelClickListener(activity)
            )
            .create()
        // takeWhile stops at the first status the predicate rejects, so invoke returns only then
        // or when the flow completes.
        impl.networkStatus
            .takeWhile(InternetConnectionPredicate())
            .collect(NetworkStatusDialogCollector(dialog))
        dialog.dismiss()
    }
}
