/*
 * Holds a nullable immutable URL and answers every query by delegating to it, returning null,
 * false or an empty collection when it is absent. Any failure to construct ImmutableRenviTroImpl
 * is caught and logged, which leaves the inner URL null. putParam and putParams rebuild a URL
 * string from the inner baseUri with appended query parameters and construct a fresh immutable
 * instance. Because rebuilding needs an existing baseUri, once the inner URL is null every later
 * mutation leaves it null. Equality and the hash code depend only on the inner URL.
 */
package app.renvitro

import android.net.Uri
import app.util.LogUtils.log
import app.util.LogUtils.logTag as logger

/**
 * A mutable [RenviTro] that delegates to an inner immutable URL, which is rebuilt whenever query
 * params are added.
 */
internal class RenviTroImpl(
    originalUrl: String,
    private val getAppUrl: () -> String?,
    private val getBaseUrl: () -> String
) : RenviTroMutable {

    private var innerUrl: RenviTro? = createInnerUrl(originalUrl)

    override fun isActionAllowed(otherType: String) = innerUrl.run {
        this?.isActionAllowed(otherType) ?: false
    }

    override val absoluteUrl get() = innerUrl?.absoluteUrl

    override val uri: Uri? get() = innerUrl?.uri

    override val isExternal: Boolean get() = innerUrl?.isExternal ?: false
    override val isNativeApp: Boolean get() = innerUrl?.isNativeApp ?: false

    override fun hasParam(key: String): Boolean {
        return innerUrl?.hasParam(key) ?: false
    }

    override fun getParam(key: String) = innerUrl?.getParam(key)

    /**
     * Any Throwable is caught, not just parse errors, and it is logged only when a logger is set.
     */
    private fun createInnerUrl(string: String): ImmutableRenviTroImpl? {
        return try {
            ImmutableRenviTroImpl(string, getAppUrl, getBaseUrl)
        } catch (err: Throwable) {
            logger?.invoke(ImmutableRenviTroImpl, err.message ?: "Error creating RenviTro", err)
            null
        }
    }

    override val baseUri: Uri? get() = innerUrl?.baseUri
    override val isAbsolute: Boolean get() = innerUrl?.isAbsolute ?: false
    override val isRelative: Boolean get() = innerUrl?.isRelative ?: false
    override val resolvedUri get() = innerUrl?.resolvedUri

    override fun putParam(key: String, value: String?) {
        // appendQueryParameter adds a pair rather than replacing one, so a key already in
        // baseUri's query ends up with two values, e.g. ?a=1 plus putParam("a","2") gives
        // ?a=1&a=2.
        val oldUri = innerUrl?.baseUri
        val builder = oldUri?.buildUpon()
        val newUrl = if (oldUri != null && builder != null) {
            createInnerUrl(
                builder.appendQueryParameter(key, value).build().toString()
            )
        } else {
            null
        }

        //Return the new URL or an empty url if new URL couldn't be built.
        innerUrl = newUrl ?: {
            this.log("RenviTro was not in a valid state before attempting to add param")
            null
        }()
    }

    override val params: Map<String, List<String>> get() = innerUrl?.params ?: emptyMap()
    override val allParams: Map<String, List<String>> get() = innerUrl?.allParams ?: emptyMap()

    override val scheme: String? get() = innerUrl?.scheme
    override val category: String? get() = innerUrl?.category
    override val type: String? get() = innerUrl?.type
    override val id: String? get() = innerUrl?.id
    override val action: String? get() = innerUrl?.action
    override val externalUrl: String? get() = innerUrl?.externalUrl
    override val pathSegments2: List<String> get() = innerUrl?.pathSegments2 ?: emptyList()
    override val originalUrl: String? get() = innerUrl?.originalUrl
    override val host2: String? get() = innerUrl?.host2
    override val nativePlugin: String? get() = innerUrl?.nativePlugin
    override val renvitroParams: Map<String, List<String>> get() = innerUrl?.renvitroParams ?: emptyMap()
    override val internalUrl: String? get() = innerUrl?.internalUrl

    override val isValid: Boolean get() = innerUrl?.isValid ?: false
    override val isHttps: Boolean get() = innerUrl?.isHttps ?: false
    override val isEmpty: Boolean get() = innerUrl?.isEmpty ?: false
    override val isEmail: Boolean get() = innerUrl?.isEmail ?: false
    override val isPhone: Boolean get() = innerUrl?.isPhone ?: false
    override val isMapRequest: Boolean get() = innerUrl?.isMapRequest ?: false
    override val isSearch: Boolean get() = innerUrl?.isSearch ?: false
    override val isShare: Boolean get() = innerUrl?.isShare ?: false
    override val host: String? get() = innerUrl?.host
    override val path: String? get() = innerUrl?.path
    override fun putParams(params: Map<String, List<String>>?) {
        val oldUri = innerUrl?.baseUri
        val builder = oldUri?.buildUpon()
        val newUrl = if (oldUri != null && builder != null) {
            // Each list entry becomes its own pair, so {"t": ["a","b"]} appends t=a&t=b. A null
            // map still recreates the inner URL from baseUri unchanged.
            params?.forEach { (key, values) ->
                values.forEach { value ->
                    builder.appendQueryParameter(key, value)
                }
            }
            createInnerUrl(
                builder.build().toString()
            )
        } else {
            null
        }

        //Return the new URL or an empty url if new URL couldn't be built.
        innerUrl = newUrl ?: {
            this.log("RenviTro was not in a valid state before attempting to set params")
            null
        }()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means only another RenviTroImpl can be equal, and that makes the
        // cast below succeed.
        if (javaClass != other?.javaClass) return false
        other as RenviTroImpl
        if (innerUrl != other.innerUrl) return false
        return true
    }

    override fun hashCode(): Int {
        // This matches equals by looking only at innerUrl; two instances whose URLs both failed
        // are equal and both hash to 0.
        return innerUrl?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "RenviTroImpl(innerRenviTro=$innerUrl)"
    }
}
