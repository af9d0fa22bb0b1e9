package com.welbemex.beacon.campaign.repository

/**
 * Suspend lambda of [CachingCampaignDataRepositoryImpl] that reuses the stored
 * [pendingResponse] or starts and stores a new one, awaits it and hands the result on
 * for processing.
 */
internal class FetchRemoteMessagesLambda(
  private val outer: CachingCampaignDataRepositoryImpl,
) {
  suspend operator fun invoke(): Collection<Any> {
    // A stored request is reused, so a new fetch starts only while pendingResponse is null.
    val deferred = outer.pendingResponse
      ?: outer.messageApi.fetch().also { outer.pendingResponse = it }
    return outer.onRemoteResponse(deferred.await())
  }
}
