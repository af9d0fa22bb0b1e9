/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the SDK's own network timeouts (milliseconds).
 */
package com.assaabloy.mobilekeys.api.network;

public class NetworkConfiguration implements NetworkParameters {
    private final int connectionTimeout;
    private final int packetTimeout;

    NetworkConfiguration(int connectionTimeout, int packetTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.packetTimeout = packetTimeout;
    }

    @Override
    public int connectionTimeout() {
        return connectionTimeout;
    }

    @Override
    public int packetTimeout() {
        return packetTimeout;
    }

    public static class Builder {
        private int connectionTimeout = 30000;
        private int packetTimeout = 30000;

        public Builder setConnectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder setPacketTimeout(int packetTimeout) {
            this.packetTimeout = packetTimeout;
            return this;
        }

        public NetworkConfiguration build() {
            return new NetworkConfiguration(connectionTimeout, packetTimeout);
        }
    }
}
