package welbemex.kurogo.snackbar

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.material.snackbar.Snackbar
import com.welbemex.imodo.R
import androidx.appcompat.app.AppCompatActivity
import kgo.snackbar.ActionClickListener
import kgo.snackbar.DownloadHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Displays [Snackbar] messages on the current activity.
 */
class TransientMessageHelper(private val getCurrentActivity: suspend () -> AppCompatActivity,
                             private val anchorId: Int?) {

  /**
   * Display settings of a [Snackbar]: its message, whether it shows a progress
   * spinner, its length and an optional action button.
   */
  data class Config(val message: String? = null,
                    val isProgress: Boolean = false,
                    val length: Length = Length.Indefinite,
                    val action: Action? = null)
  /**
   * Standalone button data for a configured [Snackbar].
   */
  data class Action(
    /**
     * The message to show in this snackbar button.
     */
    val message: String?,
    /**
     * Defines what happens when this action is executed.
     */
    val execute: () -> Unit)

  sealed class Length {
    object Short : Length()
    object Indefinite : Length()
  }

  /**
   * Shows an API call's failure: the server's message where its answer carried one, else the app's
   * own error text (a request that failed, an answer that could not be read).
   */
  fun fromApiError(message: String?, error: Throwable?) = GlobalScope.launch {
    show(Config(message = message?.takeIf { error == null && it.isNotEmpty() }
        ?: getCurrentActivity().getString(R.string.generic_error_description)))
  }

  /**
   * Gets the current activity, then shows a [Snackbar] on the main thread
   * whose display properties are taken from [config].
   */
  suspend fun show(config: Config): DownloadHost {
    // The activity is fetched on the caller's dispatcher, before switching to Main.
    val hostActivity = getCurrentActivity()

    val length
        = when (config.length) {
      // Short maps to LENGTH_LONG, so a "short" message still stays up for the long duration.
      Length.Short -> Snackbar.LENGTH_LONG
      Length.Indefinite -> Snackbar.LENGTH_INDEFINITE
    }

    // All view lookup and Snackbar work below must run on the main thread.
    return withContext(Dispatchers.Main) {
      val snackbar = hostActivity.findViewById<View>(android.R.id.content)!!.let {
        // A null message shows as empty text.
        Snackbar.make(it, config.message ?: "", length)
      }.apply {
        if (anchorId != null) {
          // The anchor of the screen that has one (the tabbed screen's bottom navigation); a screen
          // without it (the module screen) shows the message at its bottom.
          this.setAnchorView(hostActivity.findViewById<View>(anchorId))
        }
        if (config.isProgress) {
          val snackbarTextView = view.findViewById<View>(R.id.snackbar_text)
          val snackbarLayout = snackbarTextView?.parent

          // If the text view's parent is not a ViewGroup, no spinner is added.
          if (snackbarLayout is ViewGroup) {
            val progressSpinner
                = LayoutInflater.from(context).inflate(R.layout.snackbar_progress_spinner, snackbarLayout, false)

            // The spinner animates only when its drawable is an AnimationDrawable.
            val progressSpinnerImageView = progressSpinner.findViewById<ImageView>(R.id.progress_spinner)
            (progressSpinnerImageView?.drawable as? AnimationDrawable)?.start()

            // Index 0 puts the spinner before the message text.
            snackbarLayout.addView(progressSpinner, 0)
          }
        }

        if (config.action != null) {
          setAction(config.action.message, ActionClickListener(config.action.execute))
        }
        show()
      }
      DownloadHost(snackbar)
    }
  }
}
