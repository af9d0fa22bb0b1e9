/*
 * Turns each location result into a locate-site request: it merges the location parameters with
 * extras, builds the endpoint URL, and runs the request. The response text is sent into the
 * channel, and then a Unit signal is emitted downstream.
 */
package welbemex.kurogo.api.updated

import app.api.models.HelloApiResponse
import app.renvitro.RenviTroCreator
import app.location3.LocationResult2
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import welbemex.kurogo.R

internal class LocateSiteMapCollector(
    private val collector: FlowCollector<Unit>,
    private val channel: SendChannel<String?>,
    private val request: HelloApiResponse,
    private val sequencer: ApiSequencer,
    private val extras: Map<String, String>
) : FlowCollector<LocationResult2> {
    override suspend fun emit(value: LocationResult2) {
        // Build the request
        val baseUrl = request.baseUrl
        val locateSiteEndpoint = request.apiEndpoints?.locateSite
        // Map plus keeps the right-hand value, so an extras key that matches a location parameter
        // replaces that parameter.
        val paramMap = sequencer.buildLocationParams(value) + extras
        // A configured locateSite endpoint wins over the base URL; if neither exists, emit throws
        // IllegalArgumentException before any request is made.
        val locateSiteUrl = locateSiteEndpoint
            ?: baseUrl?.plus("/kurogo/locatesite.json")
            ?: throw IllegalArgumentException()
        val url = RenviTroCreator.create(locateSiteUrl)!!
        R.style.withQueryParameters(url, paramMap)
        val result = sequencer.apiRequestRunner.run(url.externalUrl!!)

        // send suspends until the channel accepts the result, so the downstream Unit follows the
        // handoff.
        channel.send(result)
        collector.emit(Unit)
    }
}
