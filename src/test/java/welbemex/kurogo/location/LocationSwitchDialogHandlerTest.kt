/*
 * Drives LocationSwitchDialogHandler by pushing locate-site responses into a MutableStateFlow, and
 * records what it hands to its callbacks: the content requests it opens and the API requests it
 * sends. The first response shows a dialog whose positive button opens the confirm URL. A changed
 * response shows a second dialog whose negative button sends the cancel URL's parameters as an API
 * request. The main looper is idled after each step because the handler runs on Dispatchers.Main.
 */
package welbemex.kurogo.location

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.api.models.ApiBase
import app.api.models.HelloApiRequest
import app.api.models.LocateSiteApiResponse
import app.content.ContentRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The tabbed screen's locate-site prompt: switching opens the located site, staying tells the server. */
@RunWith(RobolectricTestRunner::class)
class LocationSwitchDialogHandlerTest {
    @Test
    fun promptSwitchesToTheLocatedSiteOrStays() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val opened = mutableListOf<ContentRequest>()
        val apiRequests = mutableListOf<ApiBase>()
        val responses = MutableStateFlow<LocateSiteApiResponse?>(null)
        // The last two lambdas record each opened ContentRequest and each sent ApiBase, which the
        // assertions below inspect.
        LocationSwitchDialogHandler(CoroutineScope(Dispatchers.Main), responses, { activity }, { opened += it }, { apiRequests += it })

        responses.value = LocateSiteApiResponse(
            mapOf(
                "message" to "You are near Campus. Switch to this site?",
                "confirmButtonTitle" to "Switch",
                "confirmButtonWebURL" to "http://127.0.0.1/campus/home/?_renvitro_type=site&_renvitro_siteswitch=campus",
                "cancelButtonTitle" to "Stay",
                "cancelButtonURL" to "http://127.0.0.1/classic/home/?_renvitro_locate=declined"
            ), null
        )
        // The handler's work on Dispatchers.Main waits in Robolectric's paused main looper until
        // it is idled here.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("You are near Campus. Switch to this site?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() also checks that the click opened exactly one request, and that the confirm
        // URL's site-switch parameter reached it.
        assertEquals("campus", opened.single().renviTro.getParam("_renvitro_siteswitch"))

        // A StateFlow only emits a value that differs from the current one, so copying with a new
        // summary is what makes the prompt show again.
        responses.value = responses.value!!.copy(summary = "again")
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The cancel URL's query arrives as the params of a HelloApiRequest, with a list of values
        // for each key. single() also proves that the earlier positive click sent no API request.
        assertEquals(listOf("declined"), (apiRequests.single() as HelloApiRequest).params!!["_renvitro_locate"])
    }
}
