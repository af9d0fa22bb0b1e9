package welbemex.kurogo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationCompat
import androidx.databinding.BaseObservable
import androidx.databinding.DataBinderMapperImpl
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import welbemex.kurogo.content.checkModo4Interop
import app.menu.MenuItemBaseViewModel
import com.fasterxml.jackson.databind.JsonNode
import okio.Source
import okio.source
import java.io.InputStream
import java.net.URI
import java.net.URLDecoder
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The project's helper functions, which the code calls as `R.style.x` (Kotlin) and `R$style.x`
 * (Java). Not a resource class: the app's resources are `com.welbemex.imodo.R`.
 */
object R {
    object style {

        // region JSON
        @JvmStatic
        fun parseJson(json: String): JsonNode = json.parseJson()

        @JvmStatic
        fun parse(json: String): JsonNode = json.parseJson()

        @JvmStatic
        fun getString(node: JsonNode, key: String): String? = node.getString(key)

        @JvmStatic
        fun getText(node: JsonNode, key: String): String? = node.getString(key)

        @JvmStatic
        fun stringOrNull(node: JsonNode, key: String): String? = node.getString(key)

        @JvmStatic
        fun intOrNull(node: JsonNode, key: String): Int? = node.get(key)?.takeIf { !it.isNull }?.asInt()

        @JvmStatic
        fun getLong(node: JsonNode, key: String): Long? = node.getLong(key)

        @JvmStatic
        fun getFloat(node: JsonNode, key: String): Float? = node.getFloat(key)

        @JvmStatic
        fun getDouble(node: JsonNode, key: String): Double? = node.getDouble(key)

        /** The error's "data" member as text; null when absent or empty. */
        @JvmStatic
        fun toDataString(data: String?): String? = nullIfEmpty(data)
        // endregion

        // region text
        @JvmStatic
        fun nullIfEmpty(value: String?): String? = value?.takeIf { it.isNotEmpty() }

        @JvmStatic
        fun nullIfEmpty(values: List<String>): List<String>? = values.takeIf { it.isNotEmpty() }

        @JvmStatic
        fun toPathSegment(value: String?): String? = value?.trim('/')?.takeIf { it.isNotEmpty() }

        /** The URL in normal form (resolved "." and ".." segments); null when it is no URI. */
        @JvmStatic
        fun normalize(url: String): String? = runCatching { URI(url.trim()).normalize().toString() }.getOrNull()

        /** Splits a form/query string (`a=1&b=2`) into decoded names and their values. */
        @JvmStatic
        fun parseQuery(query: String): Map<String, List<String>> =
            query.split('&').filter { it.isNotEmpty() }.map {
                val name = it.substringBefore('=')
                val value = if ('=' in it) it.substringAfter('=') else ""
                URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }.groupBy({ it.first }, { it.second })

        @JvmStatic
        fun getQueryParameter(query: Map<String, List<String>>, name: String): String? = query[name]?.firstOrNull()
        // endregion

        // region theme
        /** A colour such as "#336699", "#80336699" or "336699"; [defaultValue] when it is none. */
        @JvmStatic
        fun parseColor(value: JsonNode?, defaultValue: Int): Int {
            if (value == null || value.isNull) return defaultValue
            val text = value.asText().trim()
            if (text.isEmpty()) return defaultValue
            return runCatching { Color.parseColor(if (text.startsWith("#")) text else "#$text") }
                .getOrDefault(defaultValue)
        }

        /**
         * A size such as 12, "12px", "1.5em" (times [baseSize]) or "150%" (of [baseSize]);
         * [defaultValue] when it is none.
         */
        @JvmStatic
        fun parseSize(value: JsonNode?, defaultValue: Int, baseSize: Int): Int {
            if (value == null || value.isNull) return defaultValue
            if (value.isNumber) return value.asInt()
            val text = value.asText().trim().lowercase()
            val number = text.trimEnd { it.isLetter() || it == '%' }.trim().toFloatOrNull() ?: return defaultValue
            return when {
                text.endsWith("em") -> Math.round(number * baseSize)
                text.endsWith("%") -> Math.round(number * baseSize / 100f)
                else -> Math.round(number)
            }
        }
        // endregion

        // region views
        /** Inflates [viewModel]'s layout (its viewType) under [parent] and binds the view model to it. */
        @JvmStatic
        fun inflate(parent: ViewGroup, viewModel: MenuItemBaseViewModel): View =
            inflateViewModelLayout(parent.context, viewModel.viewType, viewModel, parent)

        /** Inflates [layoutId] under [parent] and binds [viewModel] to it. */
        @JvmStatic
        fun inflateBinding(layoutId: Int, parent: ViewGroup, viewModel: ViewModel): View =
            inflateViewModelLayout(parent.context, layoutId, viewModel, parent)

        /** Inflates [layoutId] (not attached to [parent]); its binding, where it has one, shows [viewModel]. */
        @JvmStatic
        fun inflateViewModelLayout(context: Context, layoutId: Int, viewModel: ViewModel, parent: ViewGroup?): View {
            val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
            DataBinderMapperImpl().getDataBinder(null, view, layoutId)?.run {
                setVariable(7, viewModel)
                executePendingBindings()
            }
            return view
        }

        @JvmStatic
        fun toVisibility(visible: Boolean): Int = visible.toVisibility()

        @JvmStatic
        fun bindVisibility(view: View, visible: Boolean?) {
            view.visibility = (visible == true).toVisibility()
        }

        /**
         * A property of a [BaseObservable] that notifies [propertyId] to its observers when it is
         * set to another value.
         */
        @JvmStatic
        fun <T> bindableProperty(propertyId: Int, initialValue: T): ReadWriteProperty<BaseObservable, T> =
            object : ReadWriteProperty<BaseObservable, T> {
                private var value = initialValue

                override fun getValue(thisRef: BaseObservable, property: KProperty<*>): T = value

                override fun setValue(thisRef: BaseObservable, property: KProperty<*>, value: T) {
                    if (this.value != value) {
                        this.value = value
                        thisRef.notifyPropertyChanged(propertyId)
                    }
                }
            }
        // endregion

        // region bindings
        /** Shows [viewModel]'s layout, bound to it, as the only child of [frame]; empty for null. */
        @JvmStatic
        fun bindViewModel(frame: android.widget.FrameLayout, viewModel: MenuItemBaseViewModel?) =
            BindingAdapters.bindViewModel(frame, viewModel)

        /** Shows a content's current child view model in [frame]. */
        @JvmStatic
        fun bindContent(frame: android.widget.FrameLayout, viewModel: MenuItemBaseViewModel?) =
            BindingAdapters.bindViewModel(frame, viewModel)

        @JvmStatic
        fun createView(parent: ViewGroup, viewModel: MenuItemBaseViewModel): View = inflate(parent, viewModel)

        /** Icons are tinted (dark) for a dark icon style; null without a theme. */
        @JvmStatic
        fun shouldTintIcons(theme: theme.TopNavigationBarTheme?): Boolean? = theme?.isDarkTheme()

        @JvmStatic
        fun tintIcon(icon: android.graphics.drawable.Drawable, tinted: Boolean) = icon.applyTint(tinted)
        // endregion

        // region other
        /** Removes every cookie of the app (the WebView's and the HTTP client's, which are one store). */
        @JvmStatic
        suspend fun clearCookies() = welbemex.kurogo.cookies.CookieManagerCookieJarAdapter.clearAll()

        @JvmStatic
        fun fromStream(stream: InputStream): Source = stream.source()

        /** Metres from [location] to the given coordinates. */
        @JvmStatic
        fun distanceToCoordinates(location: Location, latitude: Double, longitude: Double): Float {
            val result = FloatArray(1)
            Location.distanceBetween(location.latitude, location.longitude, latitude, longitude, result)
            return result[0]
        }

        /** A notification shows [bitmap] as a big picture when there is one, else the whole [body]. */
        @JvmStatic
        fun applyImageStyle(context: Context, builder: NotificationCompat.Builder, body: String?, title: String?, bitmap: Bitmap?) {
            if (bitmap != null) {
                builder.setLargeIcon(bitmap)
                builder.setStyle(
                    NotificationCompat.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(title).setSummaryText(body)
                )
            } else {
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(body).setBigContentTitle(title))
            }
        }

        /** Adds [params] to the query of [url], one value each. */
        @JvmStatic
        fun withQueryParameters(url: app.renvitro.MutableRenviTro, params: Map<String, String>) =
            params.forEach { (name, value) -> url.putParam(name, value) }

        /**
         * Waits for the hello's outcome: a tabbed (Modo 4) site hands [onResult] true, a server that could not be
         * reached false (the splash's connection error), a legacy site or a server's error answer nothing (the
         * splash's own load goes on and shows what that load meets).
         */
        @JvmStatic
        fun checkVersion(helper: welbemex.kurogo.content.VersionCheckActivityHelper, activity: androidx.appcompat.app.AppCompatActivity, onResult: (Boolean) -> Unit) =
            // Dispatched (not Main.immediate): a hello already in would otherwise run the result inside the
            // caller's fragment transaction (the splash dialog's onAttach).
            (activity.lifecycleScope + kotlinx.coroutines.Dispatchers.Main).launch {
                // A hello that failed before this start (the network was gone then) is asked again, as a start asks.
                val hello = helper.apiSequencer.helloResults.first() ?: helper.apiSequencer.run { resetServer(); helloResults.first() }
                if (hello == null) onResult(false) else if (helper.hasTabInfo(hello.result)) onResult(true)
            }

        /** Waits for the hello response and hands [onResult] true for a tabbed (Modo 4) site, false for a legacy one. */
        @JvmStatic
        fun checkVersionAndRun(helper: welbemex.kurogo.content.VersionCheckActivityHelper, activity: androidx.appcompat.app.AppCompatActivity, onResult: (Boolean) -> Unit) =
            helper.checkModo4Interop(activity.lifecycleScope + kotlinx.coroutines.Dispatchers.Main, { onResult(true) }, { onResult(false) })

        /** Runs [legacyTask] (the legacy screen's refresh reset) once the hello response shows a legacy site. */
        @JvmStatic
        fun checkVersionAndRun(helper: welbemex.kurogo.content.VersionCheckActivityHelper, activity: androidx.appcompat.app.AppCompatActivity, legacyTask: Runnable) =
            helper.checkModo4Interop(activity.lifecycleScope + kotlinx.coroutines.Dispatchers.Main, {}, { legacyTask.run() })

        /** The biometric request of the login opt-in dialog: the same one the login challenge shows. */
        @JvmStatic
        fun configureRequest(context: Context): app.biometric.BiometricRequest =
            welbemex.kurogo.login.biometricRequestFor(context)

        /** A popup menu gets a close button when a screen reader is on (it can't be dismissed by tapping outside). */
        @JvmStatic
        fun needsCloseButton(context: Context): Boolean =
            (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as android.view.accessibility.AccessibilityManager)
                .isTouchExplorationEnabled
        // endregion
    }
}
