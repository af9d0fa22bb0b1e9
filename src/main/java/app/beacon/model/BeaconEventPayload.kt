package app.beacon.model

/**
 * Subclasses are RangeEventPayload here and MonitorEventPayload in the monitoring package.
 */
abstract class BeaconEventPayload
