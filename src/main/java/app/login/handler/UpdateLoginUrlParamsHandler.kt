package app.login.handler

import android.content.Context
import app.renvitro.RenviTroCreator
import app.util.CachePolicy

/**
 * This component handles the LoginParams when a return api is provided
 * and all we need to do is just update the login url with the login params
 * (the from url and the referer url).
 */
class UpdateLoginUrlParamsHandler(
    context: Context,
    private val updateLoginUrl: (String) -> Unit
): LoginParamsHandler {
    private val context = context.applicationContext

    override fun handle(loginParams: LoginParams) {
        val returnApi = loginParams.returnApi
        // Nothing is updated when the return api gives no url.
        val loginApiRenviTro = RenviTroCreator.create(returnApi)
            ?: return

        val fromUrl = loginParams.loginFromUrl
        // Values are url-encoded before being added; absent ones are left out.
        val fromParamValue = fromUrl?.let { CachePolicy.urlEncode(fromUrl) }
        fromParamValue?.let {
            loginApiRenviTro.putParam("_kgologin_from_url", fromParamValue)
        }

        val refererUrl = loginParams.refererUrl
        val refererParamValue = refererUrl?.let { CachePolicy.urlEncode(refererUrl) }
        refererParamValue?.let {
            loginApiRenviTro.putParam("_kgologin_referer_url", refererParamValue)
        }

        // The updated login url is read from title; without it the update is skipped.
        val loginUrl = loginApiRenviTro.absoluteUrl ?: return

        updateLoginUrl(loginUrl)
    }

    override fun canHandle(loginParams: LoginParams): Boolean {
        // Covers login and logout, only with a non-blank return api.
        return !loginParams.returnApi.isNullOrBlank() &&
            (loginParams.loginAction in
                listOf("login", "logout")
            )
    }
}
