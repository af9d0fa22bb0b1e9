package welbemex.kurogo.toolbar.usermenu

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import welbemex.kurogo.R

/** A popup menu gets a close row while a screen reader is on (as the legacy user menu does). */
fun Context.shouldShowCloseButton(): Boolean = R.style.needsCloseButton(this)

/** Inflates [viewType] (not attached to [parent]) with [viewModel] bound to it. */
fun Context.createView(viewType: Int, viewModel: ViewModel, parent: ViewGroup?): View =
    R.style.inflateViewModelLayout(this, viewType, viewModel, parent)
