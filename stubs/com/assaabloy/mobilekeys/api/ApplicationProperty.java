/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: an application property handed to startup and setup (none are used).
 */
package com.assaabloy.mobilekeys.api;

public class ApplicationProperty {
}
