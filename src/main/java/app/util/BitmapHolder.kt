package app.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.renvitro.RenviTro
import app.location4.SiteTheme
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import androidx.lifecycle.Observer
import app.location4.AppConfig2

object BitmapHolder {

    /**
     * Failures are ignored, so bitmapData keeps its previous bitmap when a load fails.
     */
    private val bitmapTarget = object : Target {

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) { /* No-op */ }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) { /* No-op */ }

        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            // LiveData's value setter must run on the main thread.
            bitmapData.value = bitmap
        }

    }

    // Load Bitmap
    val bitmapRequest = MutableLiveData<SiteTheme>()
    /**
     * Starts false so loadingResult has a value before any load starts.
     */
    val isLoading = MutableLiveData<Boolean>(false)

    /** No crop: the bitmap is shown as it was loaded. */
    private val NONE: RenviTro? = null

    // Modify Bitmap
    val cropMode = MutableLiveData<RenviTro>().apply { value = NONE }

    // Provide Bitmap
    val bitmapData = MutableLiveData<Bitmap>()

    /**
     * bitmapData and isLoading must be declared above this line. Otherwise they are still null
     * when addSource runs.
     */
    val bitmapResult = MediatorLiveData<Bitmap>().apply {
        addSource(bitmapData, bitmapSourceObserver(this))
        addSource(isLoading, isLoadingObserver(this))
    }

    val loadingResult = MediatorLiveData<Boolean>().apply {
        addSource(isLoading, loadingResultObserver(this))
    }

    /** The site's navbar image: a new one from the site config is loaded into the header at once. */
    @JvmField
    val navbarImage = NavbarImage()

    class NavbarImage {
        fun addImageUrl(url: String?) {
            url ?: return
            // Picasso loads into a target from the UI thread only.
            Handler(Looper.getMainLooper()).post { Picasso.get().load(url).into(bitmapTarget) }
        }
    }

    /** The loaded bitmap is shown on the site's own pages only. */
    private fun bitmapSourceObserver(result: MediatorLiveData<Bitmap>) = Observer<Bitmap> { bitmap ->
        if (isLoading.value == true) {
            result.value = bitmap
        }
    }

    /** A page of the site loads the navbar image (Picasso keeps it cached); other pages show none. */
    private fun isLoadingObserver(result: MediatorLiveData<Bitmap>) = Observer<Boolean> { loading ->
        if (loading == true) {
            AppConfig2.getNavbarImage()?.let { Picasso.get().load(it).into(bitmapTarget) }
            result.value = bitmapData.value
        } else {
            result.value = null
        }
    }

    /** The title shows unless the navbar image stands in its place. */
    private fun loadingResultObserver(result: MediatorLiveData<Boolean>) = Observer<Boolean> { loading ->
        result.value = !(loading == true && AppConfig2.getNavbarImage() != null)
    }

}
