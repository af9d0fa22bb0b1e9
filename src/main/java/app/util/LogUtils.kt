/*
 * Builds log tags from class names, and forwards log calls to an optional handler; nothing is
 * logged while logTag is null.
 */
package app.util

object LogUtils {

    var logTag: ((Any, String?, Throwable?) -> Unit)? = null

    fun tagFor(source: Any, tag: String?): String {
        val fullAlias = source.javaClass.simpleName
        // Names over 23 characters lose their lowercase vowels and y, then are cut to 23
        // characters.
        val shortAlias = if (fullAlias.length > 23) fullAlias.replace(Regex("[aeiouy]*"), "") else fullAlias
        return shortAlias.take(23)
    }

    fun Any.log(tag: String? = null, e: Throwable? = null) {
        logTag?.let { it(this, tag, e) }
    }

}
