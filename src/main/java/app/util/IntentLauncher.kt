package app.util

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

/** Hands URLs the app does not show itself to the apps of the device. */
object IntentLauncher {
    const val TAG = "IntentLauncher"

    private fun start(context: Context, intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "no app for $intent")
        }
    }

    @JvmStatic
    fun openUri(context: Context, uri: Uri) = start(context, Intent(Intent.ACTION_VIEW, uri))

    @JvmStatic
    fun openUrl(context: Context, url: String?) {
        url?.let { openUri(context, Uri.parse(it)) }
    }

    /** A tel: URL opens the dialer, mailto:/sms: a new message, anything else its viewer. */
    @JvmStatic
    fun openContact(context: Context, url: String?) {
        val uri = url?.let { Uri.parse(it) } ?: return
        val action = when (uri.scheme?.lowercase()) {
            "tel" -> Intent.ACTION_DIAL
            "mailto", "sms", "smsto" -> Intent.ACTION_SENDTO
            else -> Intent.ACTION_VIEW
        }
        start(context, Intent(action, uri))
    }

    /** Starts the intent that an `intent:` URL describes. */
    @JvmStatic
    fun openIntent(context: Context, url: String?) {
        url ?: return
        val intent = try {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (e: Exception) {
            Log.w(TAG, "bad intent url $url", e)
            return
        }
        intent.component = null
        intent.selector = null
        start(context, intent)
    }

    /** A new image entry of the media store for a camera app to write its picture to. */
    @JvmStatic
    fun createOutputUri(context: Context): Uri? =
        context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
}
