package app.api.models

/**
 * Represents the footer of a menu.
 * @property html The HTML content of the footer.
 * @property siteText The text of a link in the footer.
 * @property siteUrl The URL of the link in the footer.
 * @property height The height of the footer.
 */
data class MenuFooter(
    val html: String?,
    val siteText: String?,
    val siteUrl: String?,
    val height: Int?
)
