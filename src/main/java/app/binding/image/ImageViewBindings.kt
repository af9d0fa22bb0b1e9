/*
 * Loads an image Uri into an ImageView through Glide, using the Glide transform that matches the
 * requested scale type, and clears the image when the Uri is null. The view's scaleType is set at
 * once if it is laid out with no layout pending, otherwise by a one-shot layout listener.
 */
@file:JvmName("ImageViewBindings")

package app.binding.image

import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * take(23) caps the tag at 23 characters, the limit older Android logging accepts, so this
 * 24-character name loses its last letter.
 */
@JvmField val TAG = "ImageViewBindingAdapters".take(23)

fun loadImage(view: ImageView, url: Uri?, scaleType: ImageView.ScaleType?) {
    if (url != null) {
        val request = Glide.with(view.context).load(url)
        val options = requestOptionsFor(scaleType)
        if (options != null) {
            request.apply(options)
        }
        request.into(view)
    }
    if (url == null) {
        view.setImageDrawable(null)
    }
    // The scale type is only applied once the view has been laid out.
    if (view.isLaidOut && !view.isLayoutRequested) {
        scaleType?.let { view.scaleType = it }
    } else {
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                addedView: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removing itself on the first layout keeps the listener from running again on
                // every later layout.
                addedView.removeOnLayoutChangeListener(this)
                if (scaleType != null) {
                    view.scaleType = scaleType
                }
            }
        })
    }
}

/**
 * Only three scale types map to a Glide transform; any other type, or null, gives null and no
 * options are applied.
 */
private fun requestOptionsFor(scaleType: ImageView.ScaleType?): RequestOptions? = when (scaleType) {
    ImageView.ScaleType.CENTER_INSIDE -> RequestOptions.centerInsideTransform()
    ImageView.ScaleType.CENTER_CROP -> RequestOptions.centerCropTransform()
    ImageView.ScaleType.FIT_CENTER -> RequestOptions.fitCenterTransform()
    else -> null
}
