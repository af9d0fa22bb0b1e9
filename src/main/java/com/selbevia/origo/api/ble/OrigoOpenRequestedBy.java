package com.selbevia.origo.api.ble;

/**
 * Source that requested an open.
 */
public enum OrigoOpenRequestedBy {
    /** Requesting source not known. */
    DEFAULT,

    /** Open requested from a widget. */
    WIDGET,

    /** Open requested from a watch. */
    WEAR,

    /** Open requested from a list view. */
    LIST
}
