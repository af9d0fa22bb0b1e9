package welbemex.kurogo.content.web

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.FEATURE_CAMERA_ANY
import android.content.pm.ResolveInfo
import android.media.MediaPlayer
import android.net.Uri
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.ConsoleMessage.MessageLevel
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.app.ActivityCompat

import app.activityresult.ActivityResult
import app.content.webview.CameraPermissionListener
import app.content.webview.GeolocationAllowListener
import app.content.webview.GeolocationDenyListener
import app.content.webview.LocationPermissionListener
import resources.ResourceProvider
import app.util.DialogUtils
import app.util.IntentLauncher
import app.util.PermissionListener.PermissionCallback
import app.util.PermissionUtils

import com.welbemex.imodo.R

import androidx.appcompat.app.AppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

import welbemex.kurogo.activity.ActivityLifecycleMonitor
import welbemex.kurogo.application.AppConfig

/**
 * Bridges WebView page requests (file chooser, geolocation, fullscreen video, console output) to
 * the current activity, which it gets from activityLifecycleMonitor rather than holding directly.
 */
internal class KurogoContentWebChromeClient(
   coroutineScope: CoroutineScope,
   private val resourceProvider: ResourceProvider,
   private val activityLifecycleMonitor: ActivityLifecycleMonitor,
   private val activityResult: Flow<ActivityResult?>,
   private val setCustomView: (View?) -> Unit
) : WebChromeClient(), MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
   /**
    * Adding Dispatchers.Main makes coroutines launched here run on the main thread, where the
    * activity and startActivity calls must be used.
    */
   private val coroutineScope = coroutineScope + Dispatchers.Main
   private val requestCode: Int
   private var customViewCallback: CustomViewCallback? = null

   init {
       // The request code comes from resources; 0 switches getMediaResult to startActivity.
       requestCode = resourceProvider.resources.getInteger(R.integer.kurogo_content_web_chrome_client_request_code)
   }

   /**
    * sets up either the generic content chooser or camera chooser based on the available
    * equipment
    */
   private fun setupMediaChooser(filePathCallback: ValueCallback<Array<Uri>?>?) {
       coroutineScope.launch(Dispatchers.Main) {
           val activity = activityLifecycleMonitor.awaitActivity()

           val cameraFeature = activity
               .packageManager
               .hasSystemFeature(FEATURE_CAMERA_ANY)

           // The camera permission is only checked when the device has a camera.
           val permission = cameraFeature && PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA)

           if (cameraFeature && permission) {
               showChooserForMediaOrCamera(
                   activity = activity,
                   callback = filePathCallback
               )
           } else {
               showMediaGallery(
                   activity = activity,
                   callback = filePathCallback
               )
           }
       }
   }

   /**
    * Opens a chooser to select from the camera or from media in the gallery
    *
    *
    * Once the result of this method's intent call is returned the details will be delivered to
    * callback
    *
    * @param callback callback called when the chooser is closed
    */
   private suspend fun showChooserForMediaOrCamera(
       activity: AppCompatActivity,
       callback: ValueCallback<Array<Uri>?>?
   ) {
       val galleryIntent = createGalleryIntent()

       // Stays null when no image capture app exists; video intents never get an output uri, so
       // their result comes only through the returned data.
       var outputUri: Uri? = null
       val initialIntents = mutableListOf<Intent>()

       // get the photo capture intents
       val captureImageIntent = Intent(
           MediaStore.ACTION_IMAGE_CAPTURE
       )
       val cameraIntents: List<Intent> = queryCaptureIntents(
           activity = activity,
           baseIntent = captureImageIntent
       )

       if (cameraIntents.isNotEmpty()) {
           // One uri is shared by every image capture intent, whichever camera app the user picks.
           outputUri = IntentLauncher.createOutputUri(
               context = activity
           )
           cameraIntents.forEach { baseIntent ->
               initialIntents.add(baseIntent)
               // The intent is already in initialIntents; the extra still applies because the list
               // holds the same object.
               baseIntent.putExtra(
                   MediaStore.EXTRA_OUTPUT,
                   outputUri
               )
           }
       }

       // get the video capture intents
       val captureVideoIntent = Intent(
           MediaStore.ACTION_VIDEO_CAPTURE
       )
       val videoIntents: List<Intent> = queryCaptureIntents(
           activity = activity,
           baseIntent = captureVideoIntent
       )

       videoIntents.forEach {
           initialIntents.add(it)
       }

       val selectIntent = Intent(
           Intent.ACTION_CHOOSER
       )
       // The gallery intent is the main chooser target; capture apps are added as extra entries
       // only when any were found.
       selectIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent)
       // add the specialty camera intents so the user
       // has more/better options for capturing content
       // on the device
       if (initialIntents.isNotEmpty()) {
           selectIntent.putExtra(
               Intent.EXTRA_TITLE,
               activity.getString(R.string.file_chooser_upload_media)
           )
           selectIntent.putExtra(
               Intent.EXTRA_INITIAL_INTENTS,
               initialIntents.toTypedArray()
           )
       }

       // an intent is generated to allow the client to select the
       // content to upload (photos stored on the device)
       val activityResult = getMediaResult(
           activity = activity,
           intent = selectIntent
       )
       deliverResult(
           activityResult,
           callback,
           outputUri
       )
   }

   /**
    * Opens the gallery of media stored on the device
    *
    *
    * Once the result of this method's intent call is returned the details will be delivered to
    * callback
    *
    * @param callback callback called when the gallery is closed
    */
   private suspend fun showMediaGallery(
       activity: AppCompatActivity,
       callback: ValueCallback<Array<Uri>?>?
   ) {
       val intent = createGalleryIntent()

       // an intent is generated to allow the client to select the
       // content to upload (photos stored on the device)
       val activityResult = getMediaResult(
           activity = activity,
           intent = intent
       )
       deliverResult(
           activityResult = activityResult,
           callback = callback
       )
   }

   /**
    * Generates an intent to return content from the device which should be either images or videos
    *
    * @return intent to select content which can be captured or is stored on the device
    */
   private fun createGalleryIntent(): Intent {
       val galleryIntent = Intent()
       val mimeTypes = arrayOf(
           "image/*", "video/*"
       )
       galleryIntent.type = "*/*"
       galleryIntent.putExtra(
           Intent.EXTRA_MIME_TYPES,
           mimeTypes
       )
       galleryIntent.action = Intent.ACTION_GET_CONTENT

       return galleryIntent
   }

   /**
    * Queries for intents for the given baseIntent and returns a modified version of the intents with
    * permissions granted to the client
    *
    * @param activity   activity to get PackageManager to check for intents
    * @param baseIntent baseIntent to be modified for use with WebView
    * @return modified intents
    */
   private fun queryCaptureIntents(
       activity: AppCompatActivity,
       baseIntent: Intent
   ): List<Intent> {
       return if (baseIntent.resolveActivity(activity.packageManager) != null) {
           val resolveInfos: List<ResolveInfo> = activity.packageManager.queryIntentActivities(
               baseIntent,
               0
           )
           resolveInfos.map {
               val packageName: String = it.activityInfo.packageName
               // Each resolved activity gets its own copy with component and package pinned, so
               // each appears as a separate entry in the chooser.
               val intent = Intent(baseIntent)
               intent.component = ComponentName(
                   packageName,
                   it.activityInfo.name
               )
               intent.setPackage(packageName)
               // The grant flags let the camera app read and write the shared EXTRA_OUTPUT uri;
               // assigning flags drops any flags copied from the base intent.
               intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
               intent
           }
       } else {
           listOf()
       }
   }

   /**
    * Starts an activity to retrieve a result for the intent
    *
    * @param activity activity used to leverage startActivity
    * @param intent   intent to be delivered and used to generate an result
    * @return result from the intent
    */
   private suspend fun getMediaResult(
       activity: AppCompatActivity,
       intent: Intent
   ): ActivityResult {
       // Assigning flags replaces any flags already set on the intent, including the chooser
       // intent built by the caller.
       intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION

       // A request code of 0 launches without requesting a result, yet the wait below still
       // filters for results whose requestCode is 0.
       if (requestCode == 0) {
           activity.startActivity(
               intent
           )
       } else {
           // if a requestCode has been set then track
           activity.startActivityForResult(
               intent,
               requestCode
           )
       }
       // listener on the activityResult values
       // to grab the file retrieved from the device
       return activityResult.filterNotNull()
           .filter { items: ActivityResult ->
               items.requestCode == requestCode
           }
           .first()
   }

   protected fun clearCustomView() {
       setCustomView(
           null
       )
   }

   /**
    * Delivers the result and uri to the callback determined by the resultCode
    *
    * @param activityResult incoming result from the activity launch
    * @param callback       callback to received a fully or empty value
    * @param uri            original photo taken with the camera
    */
   protected open fun deliverResult(
       activityResult: ActivityResult,
       callback: ValueCallback<Array<Uri>?>?,
       uri: Uri? = null
   ) {
       // An OK result prefers the uri returned in the data intent and falls back to the camera
       // output uri, since a camera writing to EXTRA_OUTPUT usually returns no data.
       val resultingUri = if (activityResult.resultCode == RESULT_OK) {
           activityResult.data?.data ?: uri
       } else {
           // A non-OK result delivers no uri.
           null
       }
       // The callback is always invoked, with null when there is no uri.
       callback?.onReceiveValue(resultingUri?.let {
           arrayOf(it)
       })
   }

   /*
    * MediaPlayer Listener
    */
   @Synchronized
   protected fun resetState() {
   }

   override fun onCompletion(mediaPlayer: MediaPlayer?) {
       resetState()
       clearCustomView()
   }

   override fun onConsoleMessage(
       consoleMessage: ConsoleMessage
   ): Boolean {
       val message =
           "${consoleMessage.message()} -- From line ${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}"
       // Every level returns true, marking the message as handled; only errors and warnings are
       // logged, the rest are dropped.
       return when (consoleMessage.messageLevel()) {
           MessageLevel.ERROR -> {
               Log.e(logTag, message)
               true
           }
           MessageLevel.WARNING -> {
               Log.w(logTag, message)
               true
           }
           else -> {
               true
           }
       }
   }

   override fun onCreateWindow(
       view: WebView?,
       isDialog: Boolean,
       isUserGesture: Boolean,
       resultMsg: Message?
   ): Boolean {
       Log.w(logTag, "onCreateWindow() not implemented yet")
       return super.onCreateWindow(
           view,
           isDialog,
           isUserGesture,
           resultMsg
       )
   }

   override fun onError(
       mediaPlayer: MediaPlayer?,
       i: Int,
       i1: Int
   ): Boolean {
       resetState()
       clearCustomView()
       // returning true marks the error as having been handled.
       return false
   }

   override fun onGeolocationPermissionsShowPrompt(
       origin: String?,
       callback: GeolocationPermissions.Callback?
   ) {
       val locationCallback = object : PermissionCallback {
           override fun onGranted() {
               val activity = activityLifecycleMonitor.currentActivity()
               if (activity != null && !activity.isFinishing) {
                   callback?.invoke(
                       origin,
                       true,
                       false
                   )
               }
           }
   
           override fun onDenied() {
               val activity = activityLifecycleMonitor.currentActivity()
               if (activity != null && !activity.isFinishing) {
                   callback?.invoke(
                       origin,
                       false,
                       false
                   )
               }
           }
       }

       val activity = activityLifecycleMonitor.currentActivity()
       // Without a live activity the request is denied at once so the page is not left waiting;
       // the final false means the decision is not retained.
       if (activity == null || activity.isFinishing) {
           callback?.invoke(
               origin,
               false,
               false
           )

           return
       }

       if (!PermissionUtils.isLocationEnabled(activity)) {
           DialogUtils.showLocationDisabledDialog(
               context = activity,
               listener = GeolocationDenyListener(activity, callback, origin)
           )
       } else if (!PermissionUtils.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
       ) {
           DialogUtils.showLocationPermissionDialog(
               context = activity,
               locationListener = LocationPermissionListener(activity, locationCallback),
               allowListener = GeolocationAllowListener(activity, callback, origin)
           )
       } else {
           // Location services are on and fine location is granted, so access is allowed without
           // prompting, and not retained.
           callback?.invoke(
               origin,
               true,
               false
           )
       }
   }

   override fun onHideCustomView() {
       resetState()
       // WebView is told the view is hidden before it is removed, and the callback is cleared so a
       // later hide does not notify twice.
       customViewCallback?.onCustomViewHidden()
       clearCustomView()
       customViewCallback = null
   }

   override fun onShowCustomView(
       view: View?,
       customViewCallback: CustomViewCallback?
   ) {
       // Kept so onHideCustomView can notify WebView when the fullscreen view goes away.
       this.customViewCallback = customViewCallback
       setCustomView(
           view
       )
   }

   override fun onShowFileChooser(
       webView: WebView?,
       filePathCallback: ValueCallback<Array<Uri>?>?,
       fileChooserParams: FileChooserParams?
   ): Boolean {
       // On denial the chooser still opens, but without camera permission it falls back to the
       // gallery only.
       val cameraPermissionCallback = object : PermissionCallback {
           override fun onGranted() {
               Log.w(logTag, "permission granted, camera callback")
               setupMediaChooser(
                   filePathCallback
               )
           }
   
           override fun onDenied() {
               Log.w(logTag, "user refused camera permissions")

               val activity = activityLifecycleMonitor.currentActivity()
               if (activity == null) {
                   Log.e(logTag, "no activity, refused camera permissions")
               } else {
                   val showRationale: Boolean = ActivityCompat.shouldShowRequestPermissionRationale(
                       activity,
                       Manifest.permission.CAMERA
                   )

                   // When a rationale may still be shown, nothing is displayed; otherwise a short
                   // toast explains the camera is disabled.
                   if (showRationale) {
                       // permission not granted, do nothing
                   } else {
                       Log.w(logTag, "show alert after permission refused")
   
                       Toast.makeText(
                           activity,
                           R.string.camera_disabled_body,
                           Toast.LENGTH_SHORT
                       ).show()
                   }
               }

               setupMediaChooser(
                   filePathCallback
               )
           }
       }

       val activity = activityLifecycleMonitor.currentActivity()
       // Returning false here means this client will not invoke filePathCallback.
       if (activity == null) {
           return false
       }

       val cameraEnabled = activity.packageManager.hasSystemFeature(FEATURE_CAMERA_ANY)

       if (cameraEnabled) {
         val permissionName = Manifest.permission.CAMERA
         val appPreferences = AppConfig.getGlobalPreferences()
         val permission = PermissionUtils.hasPermission(activity, permissionName)
         if (!permission) {
            // A stored preference keyed by the permission name marks that the permission was
            // requested before.
            if (appPreferences.contains(permissionName)) {
               // user declined permission permission
               val showCameraPromptEducation: Boolean =
                 ActivityCompat.shouldShowRequestPermissionRationale(
                     activity,
                     permissionName
                 )
               // With no rationale to show after an earlier request, only the settings dialog is
               // shown and false is returned, so the callback is not used.
               if (!showCameraPromptEducation) {
                     // device has not asked user for runtime access for
                     // this permission, this is denied from settings
                     DialogUtils.showPermissionSettingsDialog(
                        context = activity
                     )
                     return false
               } else {
                  // permission not granted, show permissions for app
                     PermissionUtils.requestPermission(activity, permissionName, cameraPermissionCallback)
               }
             } else {
               // permission not given, for the first time, show custom dialog
               DialogUtils.showCameraPermissionDialog(
                  context = activity,
                  title = resourceProvider.getString(R.string.camera_title),
                  subtitle = resourceProvider.getString(R.string.camera_intro),
                  icon = -1,
                  listener = CameraPermissionListener(activity, cameraPermissionCallback),
                  // Cancel answers the page's file input with no file
                  cancelListener = { _, _ -> filePathCallback?.onReceiveValue(null) },
               )
             }
         } else {
           //have the content for the user to select
           setupMediaChooser(filePathCallback)
         }

         // True promises filePathCallback will be invoked later through one of the permission
         // paths or the chooser.
         return true
       }

       // Without any camera the gallery chooser is opened directly.
       setupMediaChooser(filePathCallback)
       return true
   }

   override fun getVideoLoadingProgressView(): View? {
       // Null when there is no current activity.
       return activityLifecycleMonitor.currentActivity()?.let {
           ProgressBar(it)
       }
   }

   /**
    * "KurogoContentWebChromeClient" is 28 characters, so the tag becomes its first 23:
    * "KurogoContentWebChromeC".
    */
   companion object {
       // Android log tags are limited to 23 characters
       private val logTag = "KurogoContentWebChromeClient".take(23)
   }
}
