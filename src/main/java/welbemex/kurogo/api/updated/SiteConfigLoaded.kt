package welbemex.kurogo.api.updated

import app.api.models.SiteConfigApiResponse

// No action is taken once the site config has been loaded.
internal suspend fun siteConfigLoaded(data: SiteConfigApiResponse) {
}
