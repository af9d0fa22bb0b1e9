/*
 * Picks stateHash out of a successful general API response; the result may be null.
 */
package welbemex.kurogo.api.updated

import app.api.models.GeneralApiResponse

class StateHashSelector : (GeneralApiResponse.Success) -> String? {
    override fun invoke(response: GeneralApiResponse.Success): String? {
        return response.stateHash
    }
}
