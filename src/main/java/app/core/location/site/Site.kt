package app.core.location.site

/**
 * One site of the Kurogo server ("sites" reply), keyed by id, in an optional site group.
 */
data class Site(
    val id: String,
    val title: String?,
    val siteGroup: SiteGroup?,
    val rootUrl: String?,
    val homeUrl: String?
)
