/*
 * Turns the query parameters of a login callback into LoginParams. The referer and from urls are
 * read from the current url's own query instead.
 */
package app.login.handler

import app.renvitro.RenviTro
import welbemex.kurogo.toQueryMap

data class LoginParams(
    val isSuccess: Boolean,
    val loginAction: String,
    val authority: String,
    val returnApi: String?,
    val loginUrlSuccessOrFailure: String?,
    val refererUrl: String?,
    val loginFromUrl: String?
) {
    companion object {

        /**
         * Parse the query map into [LoginParams]
         */
        fun parse(
            queryMap: Map<String, String>,
            currentUrl: RenviTro?
        ): LoginParams {
            val loginStatusString = queryMap["_kgologin_status"]
            // Only a status that parses to the integer 1 counts as success: "1" gives true, while
            // "0", "yes" or a missing value give false.
            val isSuccess = loginStatusString
                ?.toIntOrNull()?.takeIf { it == 1 } == 1
            val urlQueryMap = currentUrl?.toQueryMap()
            // A missing action or authority becomes an empty string, so handlers compare against
            // "" rather than null.
            val loginAction = queryMap["_kgologin_action"] ?: ""
            val authority = queryMap["_kgologin_authority"] ?: ""

            return LoginParams(
                isSuccess = isSuccess,
                loginAction = loginAction,
                authority = authority,
                returnApi = queryMap["_kgologin_return_api"],
                loginUrlSuccessOrFailure = if (isSuccess) {
                    // Exactly one redirect url is kept, picked by isSuccess.
                    queryMap["_kgologin_success_url"]
                } else {
                    queryMap["_kgologin_failure_url"]
                },
                refererUrl = urlQueryMap?.get("_kgologin_referer_url"),
                loginFromUrl = urlQueryMap?.get("_kgologin_from_url")
            )
        }
    }
}
