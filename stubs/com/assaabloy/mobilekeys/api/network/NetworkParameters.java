/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the network timeouts the SDK uses.
 */
package com.assaabloy.mobilekeys.api.network;

public interface NetworkParameters {
    int connectionTimeout();

    int packetTimeout();
}
