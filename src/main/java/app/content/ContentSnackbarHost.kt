/*
 * Gathers the dependencies needed to show content snackbars.
 */
package app.content

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import welbemex.kurogo.snackbar.TransientMessageHelper

class ContentSnackbarHost(context: Context, val coroutineScope: CoroutineScope, val snackbarHelper: TransientMessageHelper, val getActivity: suspend () -> AppCompatActivity) {
    /**
     * Keeps only the application context, so a passed-in activity is not retained.
     */
    val context: Context = context.applicationContext
}
