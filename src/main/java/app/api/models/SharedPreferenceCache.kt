/*
 * Stores values in SharedPreferences as strings, converting them through caller-supplied
 * functions; the preferences are fetched from the supplier on every call.
 */
package app.api.models

import android.content.SharedPreferences

class SharedPreferenceCache(private val getSharedPreferences: () -> SharedPreferences) {

    // Removes the listed keys from the preferences on creation
    init {
        getSharedPreferences().edit().apply {
            val toRemove: Array<String> = arrayOf("helloResponseJson")

            toRemove.forEach { hashName ->
                remove(hashName)
            }

            apply()
        }
    }

    /**
     * A null value or a null deflate result writes nothing, leaving any earlier string under the
     * key in place.
     */
    fun <T> put(key: String, value: T?, deflate: (T) -> String?) {
        getSharedPreferences().edit()
            .apply {
                value?.let { nonNullValue ->
                    deflate(nonNullValue)?.let { stringValue ->
                        putString(key, stringValue)
                    }
                }
            }.apply()
    }

    /**
     * Returns null when the key is absent; otherwise the inflater decides, and it may also return
     * null.
     */
    fun <T> get(key: String, inflater: (String) -> T?): T? {
        return getSharedPreferences().getString(key, null)
            ?.let { storedString ->
                inflater(storedString)

            }
    }

}
