package welbemex.kurogo.content

import kotlinx.coroutines.flow.first

// Waits for the first messaging registration response.
private suspend fun Modo4ContentInitializer.initialize10() {
    // Only waits for the first value and discards it; first() throws if the flow completes empty.
    apiSequencer.messagingRegistrations.first()
}
