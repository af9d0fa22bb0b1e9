/*
 * Sets the shared CacheUtils interceptor's hooks from a hello response, choosing between two sets
 * of callbacks. When the response has tab info, page hits queue content requests, response headers
 * refresh the stored general API state, and refresh notices become modal events on the
 * dependencies' coroutine scope. Otherwise, the legacy login redirect and legacy header handling
 * are installed and the page listener is cleared. Each call overwrites all three hooks, so the
 * most recent hello response decides the behaviour.
 */
package welbemex.kurogo.dependencies

import app.pagerefresh.CacheUtils
import app.pagerefresh.HttpRequestParams
import app.pagerefresh.RefreshHeaderCallbacks
import app.api.models.GeneralApiResponse
import app.api.models.HelloApiResponse
import app.content.ContentRequest
import app.renvitro.MutableRenviTro as RenviTro
import app.launch.UrlNavigator
import kotlinx.coroutines.launch
import java.util.Locale

internal class HelloResponseInterceptorSetup(private val impl: EntryPointDependenciesImpl) {
    suspend operator fun invoke(helloResponse: HelloApiResponse) {
        val interceptor = CacheUtils.interceptor

        if (impl.versionCheckHelper.hasTabInfo(helloResponse)) {
            // Queued at ordinal 0. url.absoluteUrl must be non-null or this throws.
            interceptor.pageCallback = { url: RenviTro ->
                UrlNavigator.navigationPending = true
                val contentRequest = ContentRequest(
                    url,
                    HttpRequestParams(requestUrl = url.absoluteUrl!!),
                )
                impl.multi.addContentRequestToPipeline(
                    0,
                    contentRequest,
                )
            }
            interceptor.headersCallback = headers@{ map: Map<String, List<String>>? ->
                val currentState: GeneralApiResponse = impl.apiSequencer.generalApiResponse.value
                val updateState = { newGeneralApiResponse: GeneralApiResponse.Success ->
                    impl.apiSequencer.mutableGeneralApiResponse.value = newGeneralApiResponse
                }
                // These names must stay lowercase, because incoming keys are lowercased with
                // Locale.ENGLISH before they are matched against this set.
                val importantHeaders = setOf(
                    "x-kurogo-page-statehash",
                    "x-kurogo-page-navigationmenuapihash",
                    "x-kurogo-page-usermenuapihash",
                    "x-kurogo-page-siteconfigapihash",
                    "x-kurogo-page-unreadmessagecount",
                )
                // Only the first value of each matching header is kept. A null map, or one with no
                // matching header, yields null.
                val filteredHeaders =
                    map
                        ?.mapKeys { it.key.lowercase(Locale.ENGLISH) }
                        ?.filterKeys { it in importantHeaders }
                        ?.mapValues { it.value.first() }
                        ?.takeIf { it.isNotEmpty() }

                filteredHeaders ?: return@headers
                // Headers are merged only into an existing Success state. Any other state is left
                // as it is.
                if (currentState !is GeneralApiResponse.Success) return@headers
                // Each absent header keeps its current value, and deployHash is never taken from
                // headers. For example, an unread count of "3" replaces the old count, while "abc"
                // fails toIntOrNull and the old count stays.
                val newGeneralApiResponse =
                    GeneralApiResponse.Success(
                        stateHash = filteredHeaders["x-kurogo-page-statehash"] ?: currentState.stateHash,
                        deployHash = currentState.deployHash,
                        navigationMenuApiHash = filteredHeaders["x-kurogo-page-navigationmenuapihash"]
                            ?: currentState.navigationMenuApiHash,
                        userMenuApiHash = filteredHeaders["x-kurogo-page-usermenuapihash"]
                            ?: currentState.userMenuApiHash,
                        siteConfigApiHash = filteredHeaders["x-kurogo-page-siteconfigapihash"]
                            ?: currentState.siteConfigApiHash,
                        unreadMessageCount = filteredHeaders["x-kurogo-page-unreadmessagecount"]
                            ?.toIntOrNull() ?: currentState.unreadMessageCount
                    )
                updateState(newGeneralApiResponse)
            }
            // Each callback launches a coroutine instead of emitting inline, so the interceptor
            // returns without waiting for the flows' collectors.
            interceptor.pageListener =
                RefreshHeaderCallbacks(
                    showUpdatedContentMessage = { pageOptions ->
                        impl.coroutineScope.launch {
                            impl.modalDismissEvents.emit(pageOptions)
                        }
                    },
                    updateContent = { pageOptions ->
                        impl.coroutineScope.launch {
                            impl.modalContentEvents.emit(pageOptions)
                        }
                    },
                )
        } else {
            // On the legacy path, page hits go to the login redirect instead of the content
            // pipeline.
            interceptor.pageCallback = { url: RenviTro -> impl.legacyRedirectToLogin(url) }
            interceptor.headersCallback = LegacyHeadersHandler
            interceptor.pageListener = null
        }
    }
}
