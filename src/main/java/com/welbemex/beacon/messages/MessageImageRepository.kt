/*
 * Downloads an image by URL through Glide and hands it back to a suspending caller as a Bitmap, or
 * null on failure. downloadImage switches to the main thread, suspends, and starts a Glide
 * drawable load whose target is a DrawableBitmapTarget holding the coroutine's continuation. When
 * Glide delivers the drawable, the target turns it into a bitmap and resumes the caller with it. A
 * failed load, or an exception thrown while starting the request, resumes with null instead. The
 * Glide request manager is created lazily on the first download, from the context given at
 * construction.
 */
package com.welbemex.beacon.messages

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.welbemex.beacon.logError
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class MessageImageRepository(context: Context) {

    private val glideRequestManager by lazy { Glide.with(context) }

    /**
     * The request is started on Dispatchers.Main, and the caller stays suspended until a target
     * callback or the catch block calls resume.
     */
    suspend fun downloadImage(imageUrl: String): Bitmap? = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine<Bitmap?> { continuation ->
            try {
                glideRequestManager
                    .asDrawable()
                    .load(imageUrl)
                    .into(DrawableBitmapTarget(continuation))
            } catch (e: Throwable) {
                logError("Error downloading image", e)
                continuation.resume(null)
            }
        }
    }

    /**
     * Connects Glide's callbacks to the waiting coroutine: success resumes it with a bitmap,
     * failure resumes it with null, and clearing does nothing.
     */
    private class DrawableBitmapTarget(private val continuation: Continuation<Bitmap?>) : CustomTarget<Drawable>() {

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            val drawable = resource

            // Get bitmap dimensions.
            val srcWidth = with(drawable) { intrinsicWidth }
            val srcHeight = with(drawable) { intrinsicHeight }

            // Render bitmap.
            val bitmap = when (drawable) {
                is BitmapDrawable -> {
                    if (srcWidth == drawable.intrinsicWidth && srcHeight == drawable.intrinsicHeight) {
                        drawable.bitmap
                    } else {
                        Bitmap.createScaledBitmap(drawable.bitmap, srcWidth, srcHeight, true)
                    }
                }
                else -> {
                    // A drawable that is not a BitmapDrawable is drawn at its intrinsic size onto
                    // a new ARGB_8888 bitmap. Its bounds are saved first because drawing needs
                    // setBounds, and they are restored afterwards so the drawable keeps the bounds
                    // it had.
                    with(drawable.bounds) {
                        val left = left
                        val top = top
                        val right = right
                        val bottom = bottom

                        Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888).apply {
                            drawable.setBounds(0, 0, srcWidth, srcHeight)
                            drawable.draw(Canvas(this))

                            // Restore the drawable's bounds.
                            drawable.setBounds(left, top, right, bottom)
                        }
                    }
                }
            }

            continuation.resume(bitmap)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            continuation.resume(null)
        }

        override fun onLoadCleared(placeholder: Drawable?) {}
    }
}
