package welbemex.kurogo.api.updated

import android.content.SharedPreferences
import app.api.models.ApiResult
import app.api.models.GeneralApiResponse.Success
import app.api.models.HelloApiRequest
import app.api.models.HelloApiResponse
import app.renvitro.MutableRenviTro
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.drop

class ApiSequencer {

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
            editor.putString("generalApiResponseKey", jsonString)
        }
        // With a null state, the previously stored JSON is left as it was.
        editor.apply()
     }

     // Merges the state parameters of a URL into the current state; missing ones keep their old value.
     private class StateCollector (private val sequencer: ApiSequencer): FlowCollector<Any?> {

         override suspend fun emit(value: Any?) {
             // Throws ClassCastException if anything other than a MutableRenviTro is emitted.
             val url = value as MutableRenviTro
             val current = sequencer.generalApiResponseState.value as? Success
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
             sequencer.generalApiResponse.emit(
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
     private suspend fun CoroutineScope.watchDeployHash(channel: ProducerScope<ApiResult<HelloApiResponse>>, sequencer: ApiSequencer) {
         sequencer.generalApiResponseFlow
             .distinctUntilChangedBy { it.deployHash }
             .drop(1)
             .collectLatest {
                 // The base URL is read when the hash changes; later base URL changes alone do not
                 // re-run this.
                 val baseUrl = sequencer.siteRequestRepository.siteRequestFlow.value.baseUrl
                 helloRequest(channel, sequencer, baseUrl)
             }
     }

     // Repeats the hello request whenever the state hash changes, skipping the current value.
     private suspend fun CoroutineScope.watchStateHash(channel: ProducerScope<ApiResult<HelloApiResponse>>, sequencer: ApiSequencer) {
         sequencer.generalApiResponseFlow
             .distinctUntilChangedBy { it.stateHash }
             .drop(1)
             .collectLatest {
                 val baseUrl = sequencer.siteRequestRepository.siteRequestFlow.value.baseUrl
                 helloRequest(channel, sequencer, baseUrl)
             }
     }

     private class HeadersCollector (private val sequencer: ApiSequencer,private val channel: ProducerScope<ApiResult<HelloApiResponse>>): FlowCollector<HelloApiRequest>{
         override suspend fun emit(value: HelloApiRequest) {
             // Null params become an empty map.
             val params = value.params?.let { sequencer.filterNullValues(it) } ?: emptyMap()
             // Each new site request cancels the running hello call and repeats it with the same
             // params; emit returns only when this flow completes.
             sequencer.siteRequestRepository.siteRequestFlow.collectLatest { siteRequest ->
                 helloRequest(channel, sequencer, siteRequest.baseUrl, params)
             }
         }

     }

}
