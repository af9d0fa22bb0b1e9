/*
 * Holds the stored cookie items and looks one up by host, path prefix and cookie name. Each
 * candidate key is checked with a linear scan, from the host root outward.
 */
package app.cache

import okhttp3.HttpUrl

class CookieItemData(val items: MutableCollection<CookieItem> = mutableSetOf()) {
    /**
     * Tries "${httpUrl.host}/" first, then each longer path prefix; segments a, b give ".../a" then
     * ".../a/b". The shortest match is returned.
     */
    fun findCookieForUri(
        cookieItems: Collection<CookieItem>,
        httpUrl: HttpUrl,
        name: String,
    ): CookieItem? {
        findByDomainAndName(cookieItems, "${httpUrl.host}/", name)?.let {
            return it
        }
        var endPart = ""
        httpUrl.pathSegments.forEach { pathSegment ->
            endPart = "$endPart/$pathSegment"
            findByDomainAndName(cookieItems, "${httpUrl.host}$endPart", name)?.let {
                return it
            }
        }
        return null
    }

    fun findByDomainAndName(
        cookieItems: Collection<CookieItem>,
        domainAndPath: String,
        name: String,
    ): CookieItem? {
        // The first match in iteration order wins. With the default set there is at most one item
        // per key, because CookieItem equality uses these same two fields.
        cookieItems.forEach {
            if (it.domainAndPath == domainAndPath && it.name == name) {
                return it
            }
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CookieItemData

        // Delegates to collection equality, so with sets, two data objects whose items differ only
        // in header values compare equal.
        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }
}
