package app.beacon.model

/**
 * Sealed, so every subclass lives in this package and module, and a when over payloads can be
 * exhaustive.
 */
sealed class BeaconEventPayload
