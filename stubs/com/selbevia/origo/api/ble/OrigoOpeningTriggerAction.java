/*
 * Stand-in for the mobile-keys vendor SDK (com.selbevia.origo wrapper layer), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the wrapper around a trigger's action; a is the SDK action.
 */
package com.selbevia.origo.api.ble;

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;

public class OrigoOpeningTriggerAction {
    public final OpeningTriggerAction a;

    public OrigoOpeningTriggerAction(OpeningTriggerAction action) {
        this.a = action;
    }
}
