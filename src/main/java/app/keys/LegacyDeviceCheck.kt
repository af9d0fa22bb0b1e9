package app.keys

import android.os.Build
import kotlin.jvm.internal.Lambda
import kotlin.text.StringsKt__IndentKt

// Matches the manufacturer and brand against a marker, only on devices older than Android N.
object LegacyDeviceCheck : Lambda<Boolean>(0), Function0<Boolean> {
    override fun invoke(): Boolean {
        val m: String = StringDecoder.decode("", '\u00f2', '\u0002')
        Build.VERSION.SDK_INT.let { sdk ->
            if (sdk < Build.VERSION_CODES.N) {
                arrayOf(
                    Build.MANUFACTURER,
                    Build.BRAND
                ).any { StringsKt__IndentKt.f(it, m, true) }
            } else {
                false
            }
        }.let {
            return it
        }
    }
}
