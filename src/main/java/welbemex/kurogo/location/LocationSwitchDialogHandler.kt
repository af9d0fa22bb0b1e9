/*
 * Shows an alert dialog whenever the located-site flow delivers a non-null response whose prompt
 * data has a message, letting the user switch sites or stay. The init block collects the flow in
 * the given scope, and collectLatest cancels a dialog build still in progress when a newer
 * response arrives. Each build runs on the main dispatcher, dismisses any dialog still open, and
 * stores the new one in alertDialog, which DismissListener clears again. The button listeners send
 * their requests back through the handleContentRequest and handleApiRequest callbacks.
 */
package welbemex.kurogo.location

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.api.models.ApiBase
import app.api.models.HelloApiRequest
import app.api.models.LocateSiteApiResponse
import app.content.ContentRequest
import app.pagerefresh.HttpRequestParams
import app.renvitro.RenviTroCreator

@OptIn(ExperimentalCoroutinesApi::class)
class LocationSwitchDialogHandler(
    coroutineScope: CoroutineScope,
    locateSiteApiResponse: Flow<LocateSiteApiResponse?>,
    private val getActivity: suspend () -> AppCompatActivity,
    private val handleContentRequest: (ContentRequest) -> Unit,
    private val handleApiRequest: (ApiBase) -> Unit
) {

    private var alertDialog: AlertDialog? = null

    init {
        coroutineScope.launch {
            locateSiteApiResponse
                .filterNotNull()
                .filter { response ->
                    response.promptData.containsKey("message")
                }
                .collectLatest(::onUpdateLocateSiteApiResponse)
        }
    }

    private suspend fun onUpdateLocateSiteApiResponse(locateSiteApiResponse: LocateSiteApiResponse) {
        withContext(Dispatchers.Main) {
            // Sanity check to make sure we are not duplicating alert boxes
            alertDialog?.dismiss()

            // getActivity may suspend, so a newer response can cancel this build here before any
            // dialog is shown.
            val activity = getActivity()
            val builder = AlertDialog.Builder(activity)

            val promptData = locateSiteApiResponse.promptData

            builder.setMessage(promptData["message"])

            val confirmButtonTitle = promptData["confirmButtonTitle"]
            val confirmButtonWebURL = promptData["confirmButtonWebURL"]

            // Each button is optional and is added only when both its title and URL keys are
            // present, so a prompt with just a message gets a dialog with no buttons.
            if (confirmButtonTitle != null && confirmButtonWebURL != null) {
                builder.setPositiveButton(
                    confirmButtonTitle,
                    ConfirmButtonListener(
                        this@LocationSwitchDialogHandler,
                        confirmButtonWebURL
                    )
                )
            }

            val cancelButtonTitle = promptData["cancelButtonTitle"]
            val cancelButtonURL = promptData["cancelButtonURL"]

            if (cancelButtonTitle != null && cancelButtonURL != null) {
                builder.setNegativeButton(
                    cancelButtonTitle,
                    CancelButtonListener(this@LocationSwitchDialogHandler, cancelButtonURL)
                )
            }

            builder.setOnDismissListener(DismissListener(this@LocationSwitchDialogHandler))

            // Keeping the shown dialog lets the next response dismiss it and lets DismissListener
            // match it by identity.
            alertDialog = builder.show()
        }
    }

    /** Confirm: opens the located site's page (its URL switches the site). */
    class ConfirmButtonListener(
        private val handler: LocationSwitchDialogHandler,
        private val url: String
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // If no RenviTro can be built from the URL, the click sends no request; otherwise the
            // request URL prefers its externalUrl over the raw prompt URL.
            val renviTro = RenviTroCreator.create(url) ?: return
            handler.handleContentRequest(
                ContentRequest(renviTro, HttpRequestParams(requestUrl = renviTro.externalUrl ?: url))
            )
        }
    }

    /** Cancel: stays on this site, telling the server so in a new hello with the URL's params. */
    class CancelButtonListener(
        private val handler: LocationSwitchDialogHandler,
        private val url: String
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // When no RenviTro can be built from the URL, the hello request gets null params.
            handler.handleApiRequest(HelloApiRequest(RenviTroCreator.create(url)?.params))
        }
    }

    /** The dialog is gone: the next prompt has none to dismiss. */
    class DismissListener(private val handler: LocationSwitchDialogHandler) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            // A dialog dismissed by a newer build can report its dismissal after alertDialog
            // already holds the newer dialog, and the identity check keeps that late call from
            // clearing it.
            if (handler.alertDialog === dialog) handler.alertDialog = null
        }
    }
}
