package welbemex.kurogo.location

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.util.PermissionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import welbemex.kurogo.application.KurogoApplication
import welbemex.kurogo.content.ContentServer
import welbemex.kurogo.content.KurogoContentActivity

/**
 * The site lookup by location: on the "campus" site (north) the app asks for the location
 * permission, and once granted, a fix near the south group's site makes the server's prompt show.
 * The server (the stand-in on the manifest's port) is up before the app starts, as on a device.
 */
@RunWith(RobolectricTestRunner::class)
class LocateSitePromptTest : ContentServer() {
    @Test
    fun fixNearAnotherSiteOffersToSwitch() {
        val app = KurogoApplication.instance
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        locationManager.setLocationEnabled(true)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = Robolectric.buildActivity(KurogoContentActivity::class.java).setup().get()
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.14; longitude = 11.58; time = System.currentTimeMillis()
        }
        var dialog: AlertDialog? = null
        var asked = false
        for (i in 0 until 300) {
            // The app asks for the location permission first; the user grants it.
            val request = shadowOf(activity).lastRequestedPermission
            if (request != null && PermissionUtils.requests.isNotEmpty()) {
                assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                PermissionUtils.requests.map { it.requestCode }.forEach {
                    PermissionUtils.onRequestPermissionsResult(it, intArrayOf(PackageManager.PERMISSION_GRANTED))
                }
                asked = true
            }
            locationManager.simulateLocation(fix)
            shadowOf(Looper.getMainLooper()).idle()
            dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            if (dialog != null) break
            Thread.sleep(100)
        }
        assertNotNull("no prompt (asked=$asked, pending=${PermissionUtils.requests.size})", dialog)
        assertEquals("You are near Classic. Switch to this site?",
            dialog!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
