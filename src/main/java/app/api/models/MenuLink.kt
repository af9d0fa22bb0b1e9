package app.api.models

/**
 * Represents a link within a menu section.
 * @property id The ID of the link.
 * @property title The title of the link.
 * @property subtitle The subtitle of the link.
 * @property linkUrl The URL of the link.
 * @property iconUrl The URL of the icon for the link.
 * @property iconImageDescription The description of the icon image.
 */
data class MenuLink(
    val id: String?,
    val title: String?,
    val subtitle: String?,
    val linkUrl: String?,
    val iconUrl: String?,
    val iconImageDescription: String?
)
