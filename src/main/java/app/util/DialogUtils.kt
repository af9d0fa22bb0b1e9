package app.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.welbemex.imodo.R
import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.application.KurogoApplication

/** The app's standard dialogs. */
object DialogUtils {
    const val TAG = "DialogUtils"

    /** Whether the locate-site prompt dialog is showing, and the prompts it shows. */
    @JvmField
    var isShowing = false

    @JvmField
    var prompts: HashMap<String, String> = HashMap()

    /** Whether the location rationale was shown in this run. */
    @JvmField
    var dialogShown = false

    @JvmStatic
    fun createAlertDialog(context: Context, title: String?, message: String?): AlertDialog.Builder =
        AlertDialog.Builder(context).setTitle(title).setMessage(message)

    @JvmStatic
    fun createErrorDialog(context: Context, title: String?, message: String?): AlertDialog =
        createAlertDialog(context, title, message).create()

    @JvmStatic
    fun showErrorDialog(context: Context, title: String?, message: String?) {
        createAlertDialog(context, title, message).setPositiveButton(R.string.ok, null).show()
    }

    @JvmStatic
    fun showError(context: Context, title: String?, message: String?) = showErrorDialog(context, title, message)

    /** A short message on the current activity; [length] is a Toast length. */
    @JvmStatic
    fun showMessage(message: String?, length: Int) {
        val app = KurogoApplication.instance
        (app.currentActivity ?: return).runOnUiThread { Toast.makeText(app, message, length).show() }
    }

    private fun openSettings(context: Context, action: String, uri: Uri? = null) {
        context.startActivity(Intent(action, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Location services are off: offers the location settings, [cancel] otherwise. */
    @JvmStatic
    fun showLocationSettingsDialog(context: Context, cancel: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context)
            .setTitle(R.string.location_services_title)
            .setMessage(R.string.location_services_rqrd_body)
            .setPositiveButton(R.string.common_settings) { _, _ ->
                openSettings(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            }
            .setNegativeButton(R.string.cancel, cancel)
            .setCancelable(false)
            .show()
    }

    @JvmStatic
    fun showLocationDisabledDialog(context: Context, listener: DialogInterface.OnClickListener?) =
        showLocationSettingsDialog(context, listener)

    /** Why the app asks for the location: [retry] asks again, [refuse] goes on without it. */
    @JvmStatic
    @JvmOverloads
    fun showRationaleDialog(
        context: Context,
        retry: DialogInterface.OnClickListener,
        refuse: DialogInterface.OnClickListener? = null,
    ) {
        dialogShown = true
        AlertDialog.Builder(context)
            .setTitle(R.string.location_permission_title)
            .setMessage(R.string.location_permission_rationale)
            .setPositiveButton(R.string.ok, retry)
            .setNegativeButton(R.string.cancel, refuse)
            .setCancelable(false)
            .show()
    }

    /** The site asks for the location: [locationListener] asks the system; [allowListener], on Cancel, refuses the site. */
    @JvmStatic
    fun showLocationPermissionDialog(
        context: Context,
        locationListener: DialogInterface.OnClickListener,
        allowListener: DialogInterface.OnClickListener,
    ) {
        AlertDialog.Builder(context)
            .setTitle(R.string.location_permission_title)
            .setMessage(R.string.location_permission_rationale)
            .setPositiveButton(R.string.ok, locationListener)
            .setNegativeButton(R.string.cancel, allowListener)
            .show()
    }

    /** Going on without location services. */
    @JvmStatic
    fun showContinueDialog(context: Context, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context)
            .setTitle(R.string.location_services_title)
            .setMessage(R.string.location_services_rqrd_body)
            .setPositiveButton(R.string.btn_continue, listener)
            .setCancelable(false)
            .show()
    }

    /** A permission was refused for good: only the app's settings can grant it now. */
    @JvmStatic
    fun showPermissionSettingsDialog(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.location_permission_settings_message_format, AppConfig.getAppName()))
            .setPositiveButton(R.string.settings) { _, _ ->
                openSettings(context, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Why the site wants the camera; [icon] is a drawable id, or -1 for none; [cancelListener] answers Cancel, Back or a touch outside. */
    @JvmStatic
    fun showCameraPermissionDialog(
        context: Context,
        title: String?,
        subtitle: String?,
        icon: Int,
        listener: DialogInterface.OnClickListener,
        cancelListener: DialogInterface.OnClickListener,
    ) {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(subtitle)
            .setPositiveButton(R.string.ok, listener)
            .setNegativeButton(R.string.cancel, cancelListener)
            .setOnCancelListener { cancelListener.onClick(it, DialogInterface.BUTTON_NEGATIVE) }
        if (icon != -1) builder.setIcon(icon)
        builder.show()
    }
}
