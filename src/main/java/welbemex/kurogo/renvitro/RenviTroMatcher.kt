package welbemex.kurogo.renvitro

import android.net.Uri
import app.renvitro.Link

object RenviTroMatcher {

    ////////////////////////////////////////////////////////////////////////////
    //////////////////////////// Urls comparisons //////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Url comparison criteria, it defines what it is being compared from base/resolved urls and
     * filters
     *
     * @property urlType by default [UrlType.EXTERNAL] Type of url being compared: [UrlType.ABSOLUTE], [UrlType.INTERNAL] or [UrlType.EXTERNAL]
     * @property isIncludeQuery by default true, include query in url comparison
     * @property isIncludeFragment by default true, include fragment in url comparison
     *
     */
    data class Criteria(
        val urlType: UrlType = UrlType.EXTERNAL,
        val isIncludeQuery: Boolean = true,
        val isIncludeFragment: Boolean = true
    ) {
        /**
         * Chooses which of the Link's uris resolveUri returns for comparison.
         */
        enum class UrlType { ABSOLUTE, EXTERNAL, INTERNAL }
    }

    /**
     * @property Match Objects match
     * @property Mismatch Objects mismatch: [isNullComparision] is true when either of the objects
     * being compared is null, the other properties indicating what caused the url to mismatch based
     * on [criteria]
     */
    sealed class MatchResult {
        /**
         * A singleton with no detail, since nothing differed; check it with `is` or `==`.
         */
        object Match : MatchResult()
        data class Mismatch(
            val criteria: Criteria,
            val isNullComparision: Boolean = false,
            val isSchemeMismatch: Boolean = false,
            val isHostMismatch: Boolean = false,
            val isPathMismatch: Boolean = false,
            val isQueryMismatch: Boolean = false,
            val isFragmentMismatch: Boolean = false,
        ) : MatchResult()
    }


    ////////////////////////////////////////////////////////////////////////////
    /////////////////////////// Uri parsing & resolving ////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Parses query parameters of [uri]
     * @return a map of each query parameter name [Map<String, List<String>>] to its values
     */
    @JvmStatic
    fun parseQueryParameters(uri: Uri): Map<String, List<String>> {
        // Null names and values are dropped. A repeated parameter keeps all its values in order,
        // so "?a=1&a=2" maps a to [1, 2].
        return uri.queryParameterNames.filterNotNull().associateWith {
            uri.getQueryParameters(it).filterNotNull().toList()
        }
    }

    /**
     * Utility to get Uri based on [Link] object and [criteria]
     * @param link a [Link] object
     * @param criteria a [Criteria] object to determine the url type to build [Uri] of: ABSOLUTE,
     * INTERNAL or EXTERNAL
     *
     * @return a [Uri] based on [criteria]
     */
    @JvmStatic
    fun resolveUri(link: Link, criteria: Criteria): Uri? {
        // This when is exhaustive over UrlType, so adding a type fails to compile until it is
        // mapped here.
        return when (criteria.urlType) {
            Criteria.UrlType.ABSOLUTE -> link.baseUri
            Criteria.UrlType.EXTERNAL -> link.uri
            Criteria.UrlType.INTERNAL -> link.resolvedUri
        }
    }
}
