/*
 * Stand-in for the mobile-keys vendor SDK (com.selbevia.origo wrapper layer), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the wrapper's application property.
 */
package com.selbevia.origo.api;

import com.assaabloy.mobilekeys.api.ApplicationProperty;

public class OrigoApplicationProperty extends ApplicationProperty {
}
