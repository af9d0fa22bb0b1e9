package app.core.util

import android.content.Context
import android.net.Uri
import app.renvitro.Link
import app.util.CachePolicy

/** A page of the server's login module: a path segment "login". */
fun Link.isLoginUrl(): Boolean = pathSegments2.contains("login")

/** The URL names the authority to sign in with (`_kgologin_authority`). */
fun Link.hasLoginParams(): Boolean = CachePolicy.hasLoginAuthority(this)

/**
 * The login URL of the link, returning to [fromUrl] after the sign-in; without one, to the site's
 * start page (CachePolicy).
 */
fun buildLoginUrl(context: Context?, link: Link, fromUrl: String?): String {
    val uri = Uri.parse(link.absoluteUrl)
    if (fromUrl == null || uri.getQueryParameter(CachePolicy.FROM_URL) != null) {
        return CachePolicy.buildLoginUrl(context, link)
    }
    return uri.buildUpon().appendQueryParameter(CachePolicy.FROM_URL, fromUrl).build().toString()
}
