/*
 * Lets callers fetch a token from the provider by invoking this object from a coroutine.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.communicate.CommunicateTokenProvider

private class CommunicateTokenFunction(private val provider: CommunicateTokenProvider) {
    suspend operator fun invoke() = provider.getToken()
}
