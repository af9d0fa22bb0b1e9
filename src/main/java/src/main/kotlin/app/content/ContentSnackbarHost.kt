package app.content

import android.content.Context
import d.b.c.i_2
import app.concurrent.CoroutineScope
import welbemex.kurogo.snackbar.TransientMessageHelper

internal class ContentSnackbarHost(context: Context, val coroutineScope: CoroutineScope, val snackbarHelper: TransientMessageHelper, val getActivity: suspend () -> i_2) {
    /**
     * Holding the application context means this host never keeps an activity context alive.
     */
    val context: Context = context.applicationContext
}
