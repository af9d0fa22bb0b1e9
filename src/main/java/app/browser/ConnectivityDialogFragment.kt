/*
 * Shows a full-screen dialog whose layout comes from a splash view model, with a connectivity
 * snackbar laid over it. Dependencies are fetched from the application in onAttach, so they are
 * ready before onCreateView reads the connectivity messages. That view model's isConnected value
 * is observed for as long as the fragment's view exists. A caller can set onReadyCallback before
 * attaching to run code once the dependencies are available.
 */
package app.browser

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.content.ContentSnackbar
import app.di.EntryPointDependencies
import app.di.EntryPointHolder
import com.welbemex.imodo.R
import welbemex.kurogo.R.style as KurogoStyle
import welbemex.kurogo.application.KurogoApplication

class ConnectivityDialogFragment : DialogFragment() {
  lateinit var dependencies: EntryPointDependencies
  var onReadyCallback: (() -> Unit)? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Throws ClassCastException if the application object is not a KurogoApplication.
    dependencies = EntryPointHolder.getDependencies(context.applicationContext as KurogoApplication)
    // The callback runs after dependencies is assigned, so it may use them; it is cleared so it
    // fires only once.
    onReadyCallback?.invoke()
    onReadyCallback = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // setStyle must run before the dialog is built, which is why it is called in onCreate.
    setStyle(STYLE_NORMAL, R.style.obscure_screen_dialog)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // With no host activity, no view is created.
    val hostActivity = activity ?: return null

    val stateHolder = SplashDialogViewModel()

    // Render the view
    val contentView =
      KurogoStyle.inflateViewModelLayout(hostActivity, stateHolder.viewType, stateHolder, container)
    // Throws if the inflated root is not a ViewGroup.
    val parentView = contentView as ViewGroup

    val connectivityMessageViewModel = dependencies.connectivityMessages
    val snackbar =
      ContentSnackbar.create(parentView, -2, connectivityMessageViewModel).apply {
        setAnchorView(R.id.snackbar_anchor)
      }
    // This fragment's view is the lifecycle owner here, not the host activity.
    connectivityMessageViewModel.isConnected.observe(
      viewLifecycleOwner,
      OfflineSnackbarObserver(snackbar)
    )

    return contentView
  }

  companion object
}
