/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: a trigger whose openings the app decides.
 */
package com.assaabloy.mobilekeys.api.ble;

public abstract class ManualOpeningTrigger extends OpeningTrigger {
}
