/*
 * Parses one URL string at construction into a normalized Uri, a type string and three parameter
 * maps, and the properties then rebuild their URLs from those stored values on each read. Relative
 * input is resolved against the app URL, and kgo URIs with host web or api are rebuilt onto the
 * base URL. The type comes from a kgo host, then the first _renvitro_type value, then the scheme,
 * then a comparison with the base and app URLs, and falls back to "external". Value-less names are
 * kept apart and put back at the front of each query that buildUri rebuilds.
 */
package app.renvitro

import android.net.Uri
import android.net.UrlQuerySanitizer
import j.a.app.LoginUrls.LOGIN_RETURN_URL
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import kotlin.text.isBlank

/**
 * Both providers are only called inside init, so later changes to the URLs they return do not
 * affect an instance that already exists.
 */
class ImmutableRenviTroImpl(
    private val url: String,
    private val appUrlProvider: () -> String?,
    private val baseUrlProvider: () -> String
    ) : Link {
    /**
     * Written only during init, taking the last _renvitro_navigationparent value; action, isValid
     * and isHttps read it.
     */
    private var navigationParent: String? = null
    /**
     * Final form of the input after resolution, any kgo rebuild and any /_current replacement;
     * buildUri rebuilds its query from one of the maps below.
     */
    private val parsedUri: Uri
    override val type: String?
    private val nullParameterNames: List<String>
    /**
     * Names containing _kgologin_ or _renvitro_ (except the lat/lon ones), plus the resolved
     * _renvitro_type.
     */
    override val renvitroParams: Map<String, List<String>>
    /**
     * Every other valued name; used as the query of uri when the type is in Link.externalTypes.
     */
    private val externalParams: Map<String, List<String>>
    /**
     * All valued names plus the resolved _renvitro_type; backs getParam, baseUri and allParams.
     */
    override val params: Map<String, List<String>>

    /**
     * Outcome of the fallback type lookup; RangeTarget also names an inclusive character range of
     * the URI string to be replaced by replacement.
     */
    sealed class UrlTarget(val type: String) {
        class TypeTarget(type: String): UrlTarget(type)
        class RangeTarget(type: String, val pathRangeInUri: IntRange, val replacement: String?): UrlTarget(type)
    }

    init {
        if (url.isBlank()) {
            throw Exception("URI is blank")
        }

        val nullParameterNames = mutableListOf<String>()
        val renvitroParams = mutableMapOf<String, MutableList<String>>()
        val externalParams = mutableMapOf<String, MutableList<String>>()
        val params = mutableMapOf<String, MutableList<String>>()
        // normalizeScheme lowercases the scheme, so the later checks against "kgo", "tel" and the
        // others do not depend on case.
        var uri = Uri.parse(url).normalizeScheme()
        if (uri.isRelative) {
            uri = appUrlProvider()?.let { appUrl ->
                val baseUrl = appUrl.toHttpUrlOrNull()

                baseUrl?.resolve(url)?.let { Uri.parse(it.toString()) }
            } ?: uri
        }

        var type: String? = null

        if (uri.scheme == null) {
            throw Exception("Unable to determine scheme for URI: $uri")
        }

        if (uri.scheme == "kgo") {
            // For kgo URIs the host is the type
            type = uri.host
            type?.let { host ->
                if (host in listOf("web", "api")) {
                    val path = uri.pathSegments

                    val builder = Uri.parse(baseUrlProvider()).buildUpon()
                    path.forEach {
                        builder.appendPath(it)
                    }

                    // Valued parameters are decoded by the sanitizer and re-encoded by
                    // appendQueryParameter, so their encoding can differ from the input.
                    uri.encodedQuery?.let { encodedQuery ->
                        if (encodedQuery.isNotEmpty()) {
                            val qs = createSanitizer(uri)

                            // Parameters without a value are put back by name ahead of the rebuilt query
                            val nameOnlyParams = mutableListOf<String>()
                            val parameterList = qs.parameterList
                            parameterList.forEach { (name, value) ->
                                if (value == null) {
                                    nameOnlyParams.add(name)
                                } else {
                                    builder.appendQueryParameter(name, value)
                                }
                            }

                            // Names ["a","b"] with a rebuilt query "x=1" give "a&b&x=1"; with no
                            // rebuilt query they give "a&b".
                            if (nameOnlyParams.isNotEmpty()) {
                                val queryString = builder.build().encodedQuery
                                val encodedNames = StringBuilder()
                                nameOnlyParams.forEachIndexed { i, name ->
                                    encodedNames.append(Uri.encode(qs.unescape(name)))
                                    if (i < nameOnlyParams.size - 1) {
                                        encodedNames.append("&")
                                    } else if (!queryString.isNullOrEmpty()) {
                                        encodedNames.append("&")
                                    }
                                }

                                val encodedNamesString = encodedNames.toString().let {
                                    if (it.isEmpty()) null else it
                                }

                                val encodedQueryWithNames = if (!queryString.isNullOrEmpty()) {
                                    encodedNamesString + queryString
                                } else {
                                    encodedNamesString
                                }

                                builder.encodedQuery(encodedQueryWithNames)
                            }
                        }
                    }

                    uri = builder.build()
                }
            }
        }

        // Opaque URIs such as "mailto:x" skip parsing, so their maps end up holding only
        // _renvitro_type.
        if (uri.isHierarchical) {
            if (uri.encodedQuery?.isNotEmpty() == true) {
                val qs = createSanitizer(uri)
                val parameterList = qs.parameterList
                if (parameterList != null) {
                    for ((name, value) in parameterList) {
                        if (value == null) {
                            nullParameterNames.add(name)
                        } else {
                            // Names containing _kgologin_ or _renvitro_ are app parameters, except
                            // those containing _renvitro_lat or _renvitro_lon, which count as external
                            // like all other names.
                            if (name.containsAny(arrayOf("_kgologin_", "_renvitro_"))
                                && !name.containsAny(arrayOf("_renvitro_lat"))
                                && !name.containsAny(arrayOf("_renvitro_lon"))
                                ) {
                                // Only the first value of _renvitro_type and
                                // _renvitro_navigationparent is stored in the maps.
                                if (!renvitroParams.hasKeyIn(name, "_renvitro_type", "_renvitro_navigationparent")) {
                                    renvitroParams.addParam(name, value)
                                }
                                // The first _renvitro_type sets the type, and only when a kgo host
                                // has not already set it; each later _renvitro_navigationparent
                                // overwrites the field.
                                if (type == null && name == "_renvitro_type") {
                                    type = value
                                } else if (name == "_renvitro_navigationparent") {
                                    navigationParent = value
                                }
                            } else {
                                externalParams.addParam(name, value)
                            }

                            // Names such as _renvitro_lat go to both externalParams and params;
                            // addParam also drops repeated values, so "?x=1&x=1" stores x as
                            // ["1"].
                            if (!params.hasKeyIn(name, "_renvitro_type", "_renvitro_navigationparent")) {
                                params.addParam(name, value)
                            }
                        }
                    }
                }
            }

        }

        if (type == null) {
            // Checked only when neither a kgo host nor a _renvitro_type parameter set the type.
            var target: UrlTarget? = uri.scheme?.let { scheme ->
                when(scheme) {
                    "phone", "tel" -> "phone"
                    "webcal" -> "webcal"
                    "mailto", "email" -> "email"
                    "sms"  -> "sms"
                    else -> null
                }
            }?.let { UrlTarget.TypeTarget(it) }

            if (target == null) {
                val htmldirUri = baseUrlProvider().takeIf { it != null }?.let { Uri.parse(it) }

                // Same host and the path segments match those of the base URL
                if (uri.isHierarchical &&
                    (htmldirUri?.host == uri.host) &&
                    (htmldirUri?.pathSegments?.let { htmldirSegments ->
                        uri.pathSegments?.let { segments ->
                            htmldirSegments.withIndex().all { (i, segment) ->
                                i > segments.lastIndex || segments[i] == segment
                            }
                        }
                    } == true)
                ) {
                    target = UrlTarget.TypeTarget("web")
                }

                if (target == null) {
                    // Any exception while parsing the app URL, and any host mismatch, both leave
                    // getOrNull() short of true, so the check fails without throwing.
                    if ((runCatching { Uri.parse(appUrlProvider()).host == uri.host }.getOrNull() == true)
                        && uri.pathSegments?.firstOrNull() == "_current"
                    ) {
                        val uriString = uri.toString()
                        val start = uriString.indexOf("/_current")
                        // In either branch end is start + 8 ("_current".lastIndex is 7), so the
                        // inclusive range spans exactly the nine characters of "/_current".
                        val end = if ((uri.pathSegments?.size ?: 0) > 1) { // further segments follow
                            start + "_current".lastIndex + 1
                        } else {
                            start + "_current".lastIndex + 1
                        }

                        // The replacement is the base URL's path, or null if parsing the base URL
                        // throws.
                        target = UrlTarget.RangeTarget("web", start..end, runCatching { Uri.parse(baseUrlProvider()).path }.getOrNull())
                    }

                    if (target == null) {
                        target = UrlTarget.TypeTarget("external")
                    }
                }
            }

            type = target.type

            if (target is UrlTarget.RangeTarget) {
                val uriString = uri.toString()
                try {
                    uri = target.replacement?.let { replacement ->
                        Uri.parse(uriString.replaceRange(target.pathRangeInUri.first, target.pathRangeInUri.endInclusive + 1, replacement).toString())
                    } ?: uri

                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        renvitroParams.addParam("_renvitro_type", type)
        params.addParam("_renvitro_type", type)

        this.parsedUri = uri
        this.type = type
        this.nullParameterNames = nullParameterNames
        this.renvitroParams = renvitroParams
        this.externalParams = externalParams
        this.params = params
    }

    /**
     * Returns the last stored value; name-only parameters give null here even though hasParam
     * reports them.
     */
    override fun getParam(key: String): String? { return params[key]?.last() }

    override fun hasParam(key: String) : Boolean {
        return params.containsKey(key) || nullParameterNames.contains(key)
    }

    override val originalUrl: String get() {
        return url
    }

    override val absoluteUrl: String get() {
        // Rebuilt from every valued parameter plus the name-only ones.
        return baseUri.toString()

    }

    override val host2: String? get() {
        return type
    }

    override val nativePlugin: String? get() {
        return renvitroParams["_renvitro_nativeplugin"]?.lastOrNull()
    }

    override val action: String? get() {
        return navigationParent
    }

    override val pathSegments2: List<String> get() {
       return baseUri.pathSegments ?: emptyList()
    }

    override val externalUrl: String get() {
        return uri.toString()
    }

    /**
     * The query is rebuilt on each read, and external types drop the _renvitro_ and _kgologin_
     * parameters.
     */
    override val uri: Uri get() { return if (isRelative) buildUri(parsedUri, externalParams) else buildUri(parsedUri, params) }
    override val scheme: String? get() { return parsedUri.scheme }
    override val baseUri: Uri get() { return buildUri(parsedUri, params) }
    /**
     * Holds only _kgologin_ and _renvitro_ parameters plus the type.
     */
    override val resolvedUri: Uri get() { return buildUri(parsedUri, renvitroParams) }
    override val internalUrl: String get() { return resolvedUri.toString() }
    override val host: String? get() { return baseUri.host }
    override val path: String? get() { return baseUri.path }
    override val id: String? get() { return path }
    override val category: String get() { return url }
    override val allParams: Map<String, List<String>> get() { return params }
    /**
     * True only for the phone, email and sms types; webcal is not included.
     */
    override val isEmpty : Boolean get() { return listOf("phone", "email", "sms").contains(type) }
    override val isAbsolute: Boolean get() { return url.containsAny(arrayOf(LOGIN_RETURN_URL)) || hasParam("_kgologin_action") }
    override val isRelative: Boolean get() { return Link.externalTypes.contains(type) }
    override val isExternal: Boolean get() { return type == "native_app" }
    override val isNativeApp: Boolean get() { return renvitroParams.containsKey("_renvitro_nativeplugin") }
    override val isEmail: Boolean get() { return type == "external" }
    /**
     * A substring test, so both "http" and "https" schemes count.
     */
    override val isShare: Boolean get() { return parsedUri.scheme?.containsAny(arrayOf("http")) == true }
    override val isPhone: Boolean get() { return Uri.parse(absoluteUrl).scheme == "intent" }
    override val isHttps: Boolean get() { return isValid.not() && navigationParent?.let { parent ->
        val parentUrl = Uri.parse(parent)
        parentUrl.isAbsolute && parentUrl.isHierarchical
    } ?: false}
    override val isValid: Boolean get() { return Link.targetKinds.contains(navigationParent) }
    override val isSearch: Boolean get() { return hasParam("_renvitro_download") }
    override fun isActionAllowed(otherType: String): Boolean {
        return (this.type == otherType)
    }

    override val isMapRequest: Boolean get() {
        // Needs a stored _renvitro_siteswitch value and a type of exactly "app" or "site".
        return renvitroParams["_renvitro_siteswitch"]?.isNotEmpty() == true && (isActionAllowed("app") || isActionAllowed("site"))
    }


    override fun toString(): String {
        return "ImmutableRenviTroImpl(" +
                "originalUrl='$url'" +
                "absoluteUrl='${baseUri.toString()}'" +
                "externalUrl='${uri.toString()}'" +
                "internalUrl='${resolvedUri.toString()}'" +
                ")"
    }

    /**
     * Compares the three rebuilt URL strings, not the original input, so different inputs that
     * normalize the same way are equal; the exact-class check excludes subclasses.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != ImmutableRenviTroImpl::class.java) return false

        other as ImmutableRenviTroImpl

        if (absoluteUrl != other.absoluteUrl) return false
        if (externalUrl != other.externalUrl) {
            return false
        }

        if (internalUrl != other.internalUrl) {
            return false
        }

        return true
    }

    /**
     * Uses the same three strings as equals, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = absoluteUrl.hashCode()
        result = 31 * result + externalUrl.hashCode()
        result = 31 * result + internalUrl.hashCode()
        return result
    }

    /**
     * True only when targetKey is one of keys and is already in the map; init uses it so that only
     * the first value of those names is stored.
     */
    private fun Map<String, MutableList<String>?>.hasKeyIn(targetKey: String, vararg keys: String) : Boolean {
        keys.forEach {
            if (targetKey == it && containsKey(it)) {
                return true
            }
        }
        return false
    }

    companion object

    private fun String.containsAny(parts: Array<String>) = parts.any { contains(it) }

    /**
     * These two operators let loops destructure a ParameterValuePair into its name and value
     * fields.
     */
    private operator fun UrlQuerySanitizer.ParameterValuePair.component1(): String = mParameter

    private operator fun UrlQuerySanitizer.ParameterValuePair.component2(): String? = mValue

    /**
     * Creates the list on first use and ignores a value the list already holds, so the insertion
     * order of distinct values is preserved.
     */
    fun MutableMap<String, MutableList<String>>.addParam(name: String, value: String) {
        var values = this[name]
        if (values == null) {
            values = mutableListOf<String>().also { this[name] = it }
        }

        if (false == values.contains(value)) {
            values.add(value)
        }
    }

    /**
     * Accepts any parameter name, and the all-but-NUL sanitizer keeps every value character except
     * NUL.
     */
    private fun createSanitizer(uri: Uri) : UrlQuerySanitizer {
        val sanitizer = KgoQuerySanitizer()
        sanitizer.setAllowUnregisteredParamaters(true)
        sanitizer.unregisteredParameterValueSanitizer = UrlQuerySanitizer.getAllButNulLegal()
        uri.encodedQuery?.let { sanitizer.parseQuery(it) }
        return sanitizer
    }

    /**
     * The query of a hierarchical URI is replaced by the given map, with each value of a name
     * appended in list order; an opaque URI keeps its scheme-specific part.
     */
    private fun buildUri(uri: Uri, params: Map<String, List<String>>) : Uri {
        val builder = uri.normalizeScheme().buildUpon()
        if (uri.isOpaque == false) {
            builder.clearQuery()
            params.forEach { (name, values) ->
                values.forEach { value ->
                    builder.appendQueryParameter(name, value)
                }
            }
        }

        // Parameters without a value are put back by name ahead of the rebuilt query
        if (nullParameterNames.isNotEmpty()) {
            // Same prefixing as the kgo rebuild in init, applied on each call using the stored
            // nullParameterNames.
            val queryString = builder.build().encodedQuery
            val encodedNames = StringBuilder()
            nullParameterNames.forEachIndexed { i, name ->
                encodedNames.append(Uri.encode(KgoQuerySanitizer().unescape(name)))
                if (i < nullParameterNames.size - 1) {
                    encodedNames.append("&")
                } else if (!queryString.isNullOrEmpty()) {
                    encodedNames.append("&")
                }
            }

            val encodedNamesString = encodedNames.toString().let {
                if (it.isEmpty()) null else it
            }

            val encodedQueryWithNames = if (!queryString.isNullOrEmpty()) {
                encodedNamesString + queryString
            } else {
                encodedNamesString
            }

            builder.encodedQuery(encodedQueryWithNames)
        }

        return builder.build().normalizeScheme()
    }
}
