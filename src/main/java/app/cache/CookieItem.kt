package app.cache

data class CookieItem(
    val domainAndPath: String, val name: String, val setCookieHeader: String) {

    // Two items are equal when domain/path and name match; the header value is ignored.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CookieItem

        if (domainAndPath != other.domainAndPath) return false
        if (name != other.name) return false

        return true
    }

    /**
     * Hashes only the fields equals compares, so a set keeps the first header added for a given
     * domain/path and name.
     */
    override fun hashCode(): Int {
        var result = domainAndPath.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }
}
