package app.api.models

/**
 * Represents a search input within a menu section.
 * @property actionUrl The URL for the search action.
 * @property name The name of the search input.
 * @property placeholder The placeholder text for the search input.
 */
data class MenuSearchInput(
    val actionUrl: String?,
    val name: String?,
    val placeholder: String?
)
