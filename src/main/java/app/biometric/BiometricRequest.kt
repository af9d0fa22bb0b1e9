package app.biometric

/**
 * Only subtitle and description are optional, and both default to null.
 */
data class BiometricRequest(
    val title: String, // Title of the dialog
    val negativeButtonText: String, // Used as a secondary button for cancellation, i.e. “use username/password”
    val allowPinPatternPasswordIfSupported: Boolean, // Whether or not device credentials is permitted to be used as a fallback
    val subtitle: String? = null, // Subtitle of the dialog
    val description: String? = null, // A description to provide additional information
)
