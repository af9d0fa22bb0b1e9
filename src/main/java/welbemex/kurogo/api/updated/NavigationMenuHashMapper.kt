/*
 * Reads the navigation menu hash from a successful general API response; the result is typed as
 * nullable Any?.
 */
package welbemex.kurogo.api.updated

import app.api.models.GeneralApiResponse

internal object NavigationMenuHashMapper : (GeneralApiResponse.Success) ->
        Any? {
    override operator fun invoke(p1: GeneralApiResponse.Success): Any? =
        p1.navigationMenuApiHash
}
