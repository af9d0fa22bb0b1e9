/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the event settings handed to the SDK.
 */
package com.assaabloy.mobilekeys.api;

public interface EventParameters {
    Short customEventValue();
}
