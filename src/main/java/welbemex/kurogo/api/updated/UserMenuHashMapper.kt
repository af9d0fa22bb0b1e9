/*
 * Reads the user menu hash from a successful general API response, typed as nullable Any?.
 */
package welbemex.kurogo.api.updated

import app.api.models.GeneralApiResponse

internal object UserMenuHashMapper : (GeneralApiResponse.Success) -> Any? {
    override operator fun invoke(p1: GeneralApiResponse.Success): Any? = p1.userMenuApiHash
}
