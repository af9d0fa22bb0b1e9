/*
 * Checks both answers of KurogoContentWebChromeClient's geolocation prompt on a Robolectric
 * activity. A page's location request shows an AlertDialog; the negative button answers the
 * callback with false. The positive button sends a fine-location permission request. Once
 * PermissionUtils receives the granted result, the callback answers true.
 */
package welbemex.kurogo.content.web

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.webkit.GeolocationPermissions
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.util.PermissionUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import resources.ResourceProvider
import welbemex.kurogo.application.KurogoApplication

/** A page asks for the location: "cancel" on the app's prompt denies it, "ok" asks the system and answers with its grant. */
@RunWith(RobolectricTestRunner::class)
class KurogoContentWebChromeClientTest {
    @Test
    fun cancelDeniesAndOkAnswersWithTheSystemGrant() {
        val app = KurogoApplication.instance
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The test runs with location turned on in the LocationManager shadow.
        shadowOf(activity.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // The trailing lambda is an empty handler, and emptyFlow supplies no values.
        val client = KurogoContentWebChromeClient(MainScope(), ResourceProvider(app), app.activityLifecycleMonitor, emptyFlow()) {}
        val answers = mutableListOf<Boolean>()
        // The same callback serves both prompts and appends each allow flag, so answers records
        // their order.
        val callback = GeolocationPermissions.Callback { _, allow, _ -> answers += allow }

        client.onGeolocationPermissionsShowPrompt("http://127.0.0.1", callback)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs posted main-thread work so the callback has fired before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false), answers)

        client.onGeolocationPermissionsShowPrompt("http://127.0.0.1", callback)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The request is read from the shadow of the activity built above.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        // The grant is set before the result is delivered, so the system permission state matches
        // the granted result array.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The request code must be the one from the recorded request, so that PermissionUtils
        // routes the result to this prompt's callback.
        PermissionUtils.onRequestPermissionsResult(request.requestCode, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(false, true), answers)
    }
}
