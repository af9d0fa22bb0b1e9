/*
 * Shows a progress snackbar, then hands the URL to a calendar intent launcher whose download task
 * holds the snackbar handle.
 */
package welbemex.kurogo.content

import app.content.ContentSnackbarHost
import app.content.DownloadTask
import app.util.CalendarIntentLauncher
import com.welbemex.imodo.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import welbemex.kurogo.snackbar.TransientMessageHelper

suspend fun ContentSnackbarHost.startDownload(
    url: String
) {

    // The snackbar is shown on the main dispatcher, and the returned handle is passed to the
    // download task.
    val dismissable = withContext(Dispatchers.Main) {
        snackbarHelper.show(
            TransientMessageHelper.Config(
                message = context.getString(R.string.common_updating),
                isProgress = true
            )
        )
    }
    val activity = getActivity()
    CalendarIntentLauncher(url, activity)
        .apply {
            // Assigned before execute() so the launcher already has its task when it runs.
            downloadTask = DownloadTask(this@startDownload, dismissable)
        }
        .execute()
}
