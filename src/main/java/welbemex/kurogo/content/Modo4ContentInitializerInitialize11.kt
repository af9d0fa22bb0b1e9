package welbemex.kurogo.content

import kotlinx.coroutines.flow.first

// Waits for the first sites response.
private suspend fun Modo4ContentInitializer.initialize11() {
    // The response is discarded; this only waits until the first value arrives.
    apiSequencer.sitesResponses.first()
}
