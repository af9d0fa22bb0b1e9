package app.core.location.site

/**
 * A group of sites ("sitegroups" reply), with the place it stands for when it has one.
 */
data class SiteGroup(
    val id: String,
    val title: String?,
    val location: Location?
) {
    data class Location(val latitude: Double, val longitude: Double, val altitude: Float?)
}
