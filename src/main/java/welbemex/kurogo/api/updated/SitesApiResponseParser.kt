package welbemex.kurogo.api.updated

import app.api.models.SitesApiResponse
import welbemex.kurogo.parseJson
import welbemex.kurogo.parseList

object SitesApiResponseParser: (String) -> SitesApiResponse {

    override fun invoke(data: String): SitesApiResponse {
        val jsonNode = data.parseJson()

        // Site groups are parsed first because SiteEntryMapper needs them to build each site.
        val siteGroups = jsonNode.get("sitegroups").parseList(SiteGroupEntryMapper)

        // A missing "sites" field gives an empty list.
        val sites = jsonNode.get("sites")?.fields()?.asSequence().orEmpty()
            .map(SiteEntryMapper(siteGroups))
            .toList()

        return SitesApiResponse(sites, siteGroups)
    }

}
