package welbemex.kurogo.api.updated

import app.api.models.SitesApiResponse
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

object SitesApiResponseWriter: (SitesApiResponse?) -> String? {

    override fun invoke(response: SitesApiResponse?): String? {
        response ?: return null

        val mapper = ObjectMapper()
        with(mapper.createObjectNode()) {
            with(putObject("sites")) {
                response.sites.forEach {
                    // Sites are keyed by id, so if two share an id only the last is kept.
                    set<JsonNode>(it.id, it.toObjectNode())
                }
            }
            with(putObject("sitegroups")) {
                response.siteGroups.forEach {
                    // Groups are keyed by id too; a repeated id keeps only the last group.
                    set<JsonNode>(it.id, it.toObjectNode())
                }
            }

            return mapper.writeValueAsString(this)
        }
    }

}
