/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: a trigger's answer to a scan: open the reader with an opening type, or not.
 */
package com.assaabloy.mobilekeys.api.ble;

public class OpeningTriggerAction {
    public enum OpeningAction {
        NONE,
        OPEN
    }

    private final OpeningAction action;
    private final OpeningType openingType;
    private final Reader reader;

    public OpeningTriggerAction(OpeningAction action, OpeningType openingType, Reader reader) {
        this.action = action;
        this.openingType = openingType;
        this.reader = reader;
    }

    public static OpeningTriggerAction noOpening() {
        return new OpeningTriggerAction(OpeningAction.NONE, null, null);
    }

    public static OpeningTriggerAction open(Reader reader, OpeningType openingType) {
        return new OpeningTriggerAction(OpeningAction.OPEN, openingType, reader);
    }

    public OpeningAction action() {
        return action;
    }

    public OpeningType openingType() {
        return openingType;
    }

    public Reader reader() {
        return reader;
    }
}
