package app.login.handler

import android.content.Context
import android.widget.Toast
import app.content.ContentRequest
import app.renvitro.RenviTroCreator
import app.pagerefresh.HttpRequestParams
import com.welbemex.imodo.R

/**
 * This component handles the LoginParams when there is a new content
 * page to load. e.g. a login success or failure url is provided.
 */
class NewContentLoginParamsHandler(
    context: Context,
    private val makeNewContentRequest: (ContentRequest) -> Unit
): LoginParamsHandler {
    /**
     * Keeps the application context so no activity is held.
     */
    private val context = context.applicationContext
    /**
     * A new web page load is required as the [loginParams]
     * provides a redirect url.
     */
    override fun handle(loginParams: LoginParams) {
        val loginUrl = loginParams.loginUrlSuccessOrFailure
        val url = RenviTroCreator.create(loginUrl)
        // When create returns null, a short generic error toast replaces the page load.
        if (url == null) {
            Toast.makeText(
                context,
                R.string.generic_error_description,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // The request address is the url fragment, not the full url.
            val contentUrl = url.externalUrl!!
            // The Referer header is sent only when the current url carried a referer; otherwise
            // headers are null.
            val refererHeaderMap = loginParams.refererUrl?.let { refererUrlString ->
                mapOf(
                    "Referer" to refererUrlString
                )
            }
            val requestParams = HttpRequestParams(
                requestUrl = contentUrl,
                headers = refererHeaderMap,
            )
            makeNewContentRequest(
                ContentRequest(
                    renviTro = url,
                    requestParams = requestParams
                )
            )
        }
    }

    override fun canHandle(loginParams: LoginParams): Boolean {
        // Matches every login action, with or without a return api.
        return loginParams.loginAction == "login"
    }
}
