/*
 * Shows the splash layout as a full-screen dialog with its busy indicator hidden. Any
 * onDismissCallback runs on every attach and is never cleared.
 */
package app.browser

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.welbemex.imodo.R

/**
 * A DialogFragment that displays the splash screen.
 */
class SplashDialogFragment : DialogFragment() {
  var onDismissCallback: (() -> Unit)? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    onDismissCallback?.run { invoke() }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NORMAL, R.style.obscure_screen_dialog)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val root = inflater.inflate(R.layout.splash, container, false)
    // The safe call leaves layouts that lack the busy view unchanged.
    root.findViewById<View>(R.id.splashBusyBox)?.run { visibility = View.GONE }
    return root
  }

  companion object
}
