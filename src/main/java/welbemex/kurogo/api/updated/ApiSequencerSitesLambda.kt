package welbemex.kurogo.api.updated

import app.api.models.SitesApiResponse
import welbemex.kurogo.parseJson

/**
 * Turns the server's "sites" reply into a SitesApiResponse: the command name is checked, then the
 * "response" object is read as SitesApiResponseParser reads a stored one.
 */
internal object ApiSequencerSitesLambda : (String) -> SitesApiResponse {
    override fun invoke(json: String): SitesApiResponse {
        val root = json.parseJson()
        UnexpectedCommandException.checkCommand(root, "sites")
        return SitesApiResponseParser(root["response"].toString())
    }
}
