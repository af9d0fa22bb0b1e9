package welbemex.kurogo.constants

/**
 * Fixed parts of the URLs the app recognises.
 */
object UrlConstants {
    /** The app's own URL of the login module (kgo scheme, type "login"). */
    const val LOGIN_URL_PREFIX = "kgo://login"
}
