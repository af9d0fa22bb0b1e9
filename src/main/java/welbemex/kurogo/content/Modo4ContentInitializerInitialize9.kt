package welbemex.kurogo.content

import app.pagerefresh.HttpRequestParams
import app.content.ContentRequest
import app.renvitro.RenviTroCreator
import app.location4.AppConfig2
import app.toolbar.ToolbarViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import welbemex.kurogo.application.AppConfig

suspend fun Modo4ContentInitializer.initialize9(
	toolbarViewModel: ToolbarViewModel
) {
	// Runs once per helloState emission: a null response only runs the splash, and any other shows the
	// content before config and routing.
	apiSequencer.helloState.collect { response ->
		if (response == null) {
			withContext(Dispatchers.Main) {
				showSplash()
			}
		} else {
			withContext(Dispatchers.Main) {
				showContent(toolbarViewModel)
			}

			AppConfig.setLastAppUrl(response.appUrl)

			AppConfig2.setRootUrl(response.baseUrl)

			AppConfig2.setHomeUrl(response.homeUrl)

			val authInfo = response.authentication

			// Null when there is no auth info or no authUrl, which routes to configureTabs.
			val contentRequest = authInfo?.authUrl?.let { authUrl ->
				RenviTroCreator.create(authUrl)?.let { renviTro -> ContentRequest(
					renviTro = renviTro,
					requestParams = HttpRequestParams(authUrl),
					isReplaceEntireStack = true
				) }
			}

			// Open the login page first when authentication is required but not yet done
			if (contentRequest == null ||
				authInfo == null ||
				!authInfo.isRequired ||
				authInfo.isAuthenticated
			) {
				configureTabs(response)
			} else {
				// Launched rather than awaited, so collection resumes without waiting for the
				// login step.
				coroutineScope.launch {
					loadMenu(contentRequest, response)
				}
			}
		}
	}
}
