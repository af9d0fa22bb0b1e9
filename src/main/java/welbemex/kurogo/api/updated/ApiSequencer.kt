package welbemex.kurogo.api.updated

import android.content.Context
import android.content.SharedPreferences
import app.api.models.ApiBase
import app.api.models.GeneralApiResponse
import app.api.models.GeneralApiResponse.Success
import app.api.models.HelloApiRequest
import app.api.models.HelloApiResponse
import app.api.models.LocateSiteApiResponse
import app.api.models.MenusApiResponse
import app.api.models.MessagingRegistrationApiResponse
import app.api.models.SiteConfigApiResponse
import app.api.models.SitesApiResponse
import app.api.models.UserMenuApiResponse
import app.location3.LocationFlowSource
import app.location3.LocationResult2
import app.location4.GeoLocator
import app.core.location.site.Site
import app.error.CodedKurogoError
import app.pagerefresh.SiteUrlStore
import app.renvitro.MutableRenviTro
import app.renvitro.RenviTroCreator
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import resources.ResourceProvider
import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.location.LocationRequestConfig

/**
 * Talks to the Kurogo server API: hello on every site request (and again when the deploy or state
 * hash changes), then site config, menus, sites, messaging registration and the location-based
 * site lookup for each hello; login token URLs queued in pendingUrls. Every reply's general part
 * (state hashes, unread count, error) updates generalApiResponse.
 */
class ApiSequencer(
    val applicationContext: Context,
    private val coroutineScope: CoroutineScope,
    val resourceProvider: ResourceProvider,
    val apiRequestRunner: ApiRequestRunner,
    val locationProvider: LocationFlowSource,
    val siteRequestRepository: SiteUrlStore,
    private val pendingUrls: MutableStateFlow<String?>,
    private val locationSwitchEvents: Flow<ApiBase>,
    private val pageStateChangeEvents: Flow<MutableRenviTro>,
    private val showError: (String?, Throwable?) -> Unit,
    private val isPendingAuthentication: (HelloApiResponse) -> Boolean,
    private val legacyRedirectToLogin: (MutableRenviTro) -> Unit,
    private val getToken: suspend () -> String?,
) {
    private val apiResponseRepository = object {
        fun sharedPreferences(): SharedPreferences = AppConfig.getAppPreferences()
    }

    /** The result of a reply's endpoint part; null when the reply was missing or failed. */
    class ParsedResponse<T>(val result: T?)

    val mutableGeneralApiResponse = MutableStateFlow<GeneralApiResponse>(loadState())
    val generalApiResponse: StateFlow<GeneralApiResponse> = mutableGeneralApiResponse
    val generalApiResponseFlow: Flow<Success> = generalApiResponse.filterIsInstance()

    /** Unread message count of the latest state. */
    val generalApiResponseValues: Flow<Int> =
        generalApiResponseFlow.map { it.unreadMessageCount }.distinctUntilChanged()

    /** Requests that ask for another hello (HelloApiRequest) or a site lookup (LocateSiteApiRequest). */
    val newRequests: Flow<Any?> = locationSwitchEvents

    /** Counts the resets of the server ([resetServer]): each asks the site's hello again. */
    private val serverResets = MutableStateFlow(0)
    private val keptHello = MutableSharedFlow<ParsedResponse<HelloApiResponse>?>(replay = 1)

    /**
     * The outcome of each hello, the latest one kept until a reset of the server: null when the server
     * could not be reached, else its reply read (with a null result when the server answered with no
     * hello, e.g. an error).
     */
    val helloResults: Flow<ParsedResponse<HelloApiResponse>?> = keptHello

    init {
        coroutineScope.launch {
            channelFlow<String?> {
                launch {
                    combine(siteRequestRepository.urlState, serverResets) { request, _ -> request }
                        .collectLatest { HelloResponseTask(this@channelFlow, this@ApiSequencer).run(it) }
                }
                launch { HelloCollectTask(this@ApiSequencer, this@channelFlow).run() }
                launch { watchDeployHash(this@channelFlow, this@ApiSequencer) }
                launch { watchStateHash(this@channelFlow, this@ApiSequencer) }
            }
                .map { reply -> reply?.let { parseAndUpdateGeneralApiResponse(it, DoHelloRequestApiResponse) } }
                .collect(keptHello)
        }
    }

    /** The server was reset (UrlNavigator.resetServer), or a start found its hello failed: the hello kept from before is forgotten and asked again. */
    fun resetServer() {
        keptHello.resetReplayCache()
        serverResets.value++
    }

    val helloState: StateFlow<HelloApiResponse?> = helloResults
        .map { it?.result }
        .filterNotNull()
        .stateIn(coroutineScope, SharingStarted.Eagerly, null)

    val helloResponses: Flow<HelloApiResponse> = helloState.filterNotNull()

    /** Fetched for each hello, and again when a page brings a new site config hash. */
    val siteConfigState: StateFlow<SiteConfigApiResponse?> = ApiSequencerSpecialMap7(
        endpointReplies(generalApiResponseFlow.distinctUntilChangedBy(SiteConfigApiHashSelector())) { hello ->
            hello.apiEndpoints?.siteConfig ?: hello.baseUrl?.plus("/kurogo/siteconfig.json")
        },
        this,
    ).filterNotNull().stateIn(coroutineScope, SharingStarted.Eagerly, null)

    val siteConfigFlow: Flow<SiteConfigApiResponse> = siteConfigState.filterNotNull()

    /** The site config under the name the theme readers use. */
    val pluginResultService: StateFlow<SiteConfigApiResponse?> = siteConfigState

    /** Fetched for each hello, and again when a page brings a new navigation or user menu hash. */
    private val menusState: StateFlow<MenusApiResponse?> = ApiSequencerSpecialMap4(
        channelFlow<String?> {
            MenusCombineFlow(
                arrayOf(
                    generalApiResponseFlow.distinctUntilChangedBy(NavigationMenuHashMapper),
                    generalApiResponseFlow.distinctUntilChangedBy(UserMenuHashMapper),
                )
            ).collectLatest(MenusJsonLaunchBlock(this@ApiSequencer, this))
        }.filterNotNull(),
        this,
    ).stateIn(coroutineScope, SharingStarted.Eagerly, null)

    val userMenuResponses: Flow<UserMenuApiResponse?> = ApiSequencerSpecialMap5(menusState)

    val sitesFlow: StateFlow<SitesApiResponse?> = ApiSequencerSpecialMap8(
        endpointReplies { hello -> hello.baseUrl?.plus("/kurogo/sites.json") },
        this,
    ).filterNotNull().stateIn(coroutineScope, SharingStarted.Eagerly, null)

    val sitesResponses: Flow<SitesApiResponse> = sitesFlow.filterNotNull()

    /** The site of the sites list whose URL is the one the app talks to now. */
    val currentSiteFlow: Flow<Site> =
        combine(sitesResponses, siteRequestRepository.urlState) { sites, siteRequest ->
            sites.sites.firstOrNull { it.rootUrl == siteRequest.baseUrl }
        }.filterNotNull().distinctUntilChanged()

    val locationSwitchFlow: Flow<LocateSiteApiResponse?> = ApiSequencerSpecialMap9(
        channelFlow<String?> {
            launch { LocateSiteJsonTask(this@ApiSequencer, this@channelFlow).run() }
            helloResponses.collect(LocateSiteJsonCollector(this@ApiSequencer, this@channelFlow))
        }.filterNotNull(),
        this,
    ).shareIn(coroutineScope, SharingStarted.Eagerly)

    val messagingRegistrations: Flow<MessagingRegistrationApiResponse?> =
        channelFlow<String?> { collectMessagingRegistrationJson(this) }
            .map { parseAndUpdateGeneralApiResponse(it, MessagingRegistrationParser()).result }
            .shareIn(coroutineScope, SharingStarted.Eagerly, 1)

    /** The reply of each login or logout token URL put in pendingUrls. */
    val loginFlow: Flow<LoginApiResponse?> = channelFlow<String?> {
        pendingUrls.filterNotNull().collect { url ->
            send(runRequest(url))
        }
    }
        .map { parseAndUpdateGeneralApiResponse(it, LoginResponseMapper).result }
        .shareIn(coroutineScope, SharingStarted.Eagerly)

    init {
        // A page's URL carries the server state after a change made in the page.
        coroutineScope.launch { pageStateChangeEvents.collect(StateCollector(this@ApiSequencer)) }
        coroutineScope.launch { generalApiResponseFlow.collect { saveState(it) } }
    }

    /**
     * For each hello whose authentication is not pending, the reply of the endpoint that [url]
     * names; each value of [refresh] asks the current hello's endpoint again.
     */
    private fun endpointReplies(
        refresh: Flow<Any?> = flowOf(Unit),
        url: (HelloApiResponse) -> String?,
    ): Flow<String> = channelFlow<String?> {
        refresh.collectLatest {
            helloResponses.collectLatest { hello ->
                if (!isPendingAuthentication(hello)) {
                    url(hello)?.let { send(runRequest(it)) }
                }
            }
        }
    }.filterNotNull()

    /** GETs [url]; a failure is shown and gives null. A cancelled request (a newer one replaced it) is not a failure. */
    suspend fun runRequest(url: String): String? = try {
        apiRequestRunner.run(url)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        showError(e.message, e)
        null
    }

    /**
     * Reads the general part of [data] into generalApiResponse (an error is shown) and parses the
     * endpoint part with [parse]; a missing reply, an error or a parse failure gives null.
     */
    fun <T> parseAndUpdateGeneralApiResponse(data: String?, parse: (String) -> T): ParsedResponse<T> {
        if (data == null) {
            return ParsedResponse(null)
        }
        return when (val general = GeneralApiResponseParser(data)) {
            is GeneralApiResponse.Error -> {
                mutableGeneralApiResponse.value = general
                showError((general.kurogoError as? CodedKurogoError)?.message, null)
                ParsedResponse(null)
            }
            is Success -> {
                mutableGeneralApiResponse.value = general
                ParsedResponse(runCatching { parse(data) }.onFailure { showError(it.message, it) }.getOrNull())
            }
            null -> ParsedResponse(runCatching { parse(data) }.getOrNull())
        }
    }

    suspend fun getCommunicateToken(): String? = getToken()

    /** Keeps the first value of each parameter; parameters without a value are left out. */
    fun filterNullValues(params: Map<String, List<String>?>): Map<String, String> =
        params.mapNotNull { (key, values) -> values?.firstOrNull()?.let { key to it } }.toMap()

    fun toRequestParams(params: Map<String, List<String>>): Map<String, String> = filterNullValues(params)

    fun buildLocationParams(result: LocationResult2): Map<String, String> = when (result) {
        is LocationResult2.Success -> toRequestParams(GeoLocator.buildLocationParams(result.location))
        is LocationResult2.Failure -> emptyMap()
    }

    private fun loadState(): GeneralApiResponse =
        apiResponseRepository.sharedPreferences().getString(STATE_KEY, null)
            ?.let { GeneralApiResponseParser(it) }
            ?: Success(null, null, null, null, null, 0)

     // Persists the latest state as JSON, or only applies an empty edit when there is none.
     private fun saveState(state: Success?) {
        val sharedPreferences:SharedPreferences = apiResponseRepository.sharedPreferences()
        val  editor = sharedPreferences.edit()
        if (state!=null) {
            val mapper = ObjectMapper()
            val objectNode = mapper.createObjectNode()
            objectNode.put("stateHash", state.stateHash)
            objectNode.put("deployHash", state.deployHash)
            objectNode.put("navigationMenuAPIHash", state.navigationMenuApiHash)
            objectNode.put("userMenuAPIHash", state.userMenuApiHash)
            objectNode.put("siteConfigAPIHash", state.siteConfigApiHash)
            objectNode.put("unreadMessageCount", state.unreadMessageCount)
            // Readers must use these exact keys, which differ from the property names.
            val jsonString = mapper.writeValueAsString(objectNode)
            editor.putString(STATE_KEY, jsonString)
        }
        // With a null state, the previously stored JSON is left as it was.
        editor.apply()
     }

     // Merges the state parameters of a URL into the current state; missing ones keep their old value.
     private class StateCollector (private val sequencer: ApiSequencer): FlowCollector<Any?> {

         override suspend fun emit(value: Any?) {
             // Throws ClassCastException if anything other than a MutableRenviTro is emitted.
             val url = value as MutableRenviTro
             val current = sequencer.generalApiResponse.value as? Success
             val stateHash = url.getParam("statehash")
                 ?: current?.stateHash
             // The URL is never consulted for deployHash, so this merge always carries over the
             // current value or null.
             val deployHash =  current?.deployHash
             val navigationMenuApiHash =  url.getParam("navigationMenuAPIState")
                 ?:current?.navigationMenuApiHash
             val userMenuApiHash =  url.getParam("userMenuAPIState")
                 ?: current?.userMenuApiHash
             val siteConfigApiHash =  url.getParam("siteConfigAPIState")
                 ?: current?.siteConfigApiHash
             // A missing or non-numeric parameter such as "abc" falls back to the current count,
             // then to 0, so the count is never null.
             val unreadMessageCount =  url.getParam("unreadMessageCountState")?.toIntOrNull()
                 ?:current?.unreadMessageCount
                 ?: 0
             sequencer.mutableGeneralApiResponse.emit(
                 Success(
                     stateHash = stateHash,
                     deployHash = deployHash,
                     navigationMenuApiHash = navigationMenuApiHash,
                     userMenuApiHash = userMenuApiHash,
                     siteConfigApiHash = siteConfigApiHash,
                     unreadMessageCount = unreadMessageCount
                 )
             )
         }

     }

     // Repeats the hello request whenever the deploy hash changes, skipping the current value.
     private suspend fun watchDeployHash(channel: SendChannel<String?>, sequencer: ApiSequencer) {
         sequencer.generalApiResponseFlow
             .distinctUntilChangedBy { it.deployHash }
             .drop(1)
             .collectLatest {
                 // The base URL is read when the hash changes; later base URL changes alone do not
                 // re-run this.
                 val baseUrl = sequencer.siteRequestRepository.urlState.value.baseUrl
                 helloRequest(channel, sequencer, baseUrl)
             }
     }

     // Repeats the hello request whenever the state hash changes, skipping the current value.
     private suspend fun watchStateHash(channel: SendChannel<String?>, sequencer: ApiSequencer) {
         sequencer.generalApiResponseFlow
             .distinctUntilChangedBy { it.stateHash }
             .drop(1)
             .collectLatest {
                 val baseUrl = sequencer.siteRequestRepository.urlState.value.baseUrl
                 helloRequest(channel, sequencer, baseUrl)
             }
     }

     internal class HeadersCollector (private val sequencer: ApiSequencer,private val channel: SendChannel<String?>): FlowCollector<HelloApiRequest>{
         override suspend fun emit(value: HelloApiRequest) {
             // Null params become an empty map.
             val params = value.params?.let { sequencer.filterNullValues(it) } ?: emptyMap()
             // Each new site request cancels the running hello call and repeats it with the same
             // params; emit returns only when this flow completes.
             sequencer.siteRequestRepository.urlState.collectLatest { siteRequest ->
                 helloRequest(channel, sequencer, siteRequest.baseUrl, params)
             }
         }

     }

    companion object {
        private const val STATE_KEY = "generalApiResponseKey"

        /** One fix, as precise as the device gives within 10 s, for the site lookup. */
        internal val LOCATE_SITE_LOCATION =
            LocationRequestConfig(LocationRequestConfig.Accuracy.HIGH, 10_000L, 1_000L, 0f, 10_000L)
    }
}

/** GETs the hello endpoint of the site at [baseUrl] with [params] and sends the reply. */
internal suspend fun helloRequest(
    channel: SendChannel<String?>,
    sequencer: ApiSequencer,
    baseUrl: String,
    params: Map<String, String> = emptyMap(),
) {
    val url = RenviTroCreator.create("$baseUrl/kurogo/hello.json") ?: return
    params.forEach { (name, value) -> url.putParam(name, value) }
    channel.send(url.externalUrl?.let { sequencer.runRequest(it) })
}

private object IgnoreUnit : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {}
}

/** Takes one location fix and sends the reply of the hello's site lookup endpoint for it. */
internal suspend fun sendLocateSiteJson(
    sequencer: ApiSequencer,
    channel: SendChannel<String?>,
    hello: HelloApiResponse,
    params: Map<String, String>,
) {
    sequencer.locationProvider.observeLocations(ApiSequencer.LOCATE_SITE_LOCATION)
        .take(1)
        .collect(LocateSiteMapCollector(IgnoreUnit, channel, hello, sequencer, params))
}
