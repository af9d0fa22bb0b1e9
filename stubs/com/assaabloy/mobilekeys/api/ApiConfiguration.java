/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the SDK configuration; unset event and network parameters take the SDK defaults.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkConfiguration;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

import tsm.DefaultEnvironment;

public class ApiConfiguration {
    private final Builder builder;

    ApiConfiguration(Builder builder) {
        this.builder = builder;
    }

    public String applicationId() {
        return builder.applicationId;
    }

    public String applicationDescription() {
        return builder.applicationDescription;
    }

    public DefaultEnvironment environment() {
        return builder.environment;
    }

    public NfcParameters nfcParameters() {
        return builder.nfcParameters;
    }

    public EventParameters eventParameters() {
        return builder.eventParameters;
    }

    public NetworkParameters networkParameters() {
        return builder.networkParameters;
    }

    public static class Builder {
        private String applicationId;
        private String applicationDescription;
        private DefaultEnvironment environment = DefaultEnvironment.PROD;
        private NfcParameters nfcParameters;
        private EventParameters eventParameters = new EventConfiguration.Builder().build();
        private NetworkParameters networkParameters = new NetworkConfiguration.Builder().build();

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationDescription(String applicationDescription) {
            this.applicationDescription = applicationDescription;
            return this;
        }

        public Builder setEnvironment(DefaultEnvironment environment) {
            if (environment != null) {
                this.environment = environment;
            }
            return this;
        }

        public Builder setNfcParameters(NfcParameters nfcParameters) {
            this.nfcParameters = nfcParameters;
            return this;
        }

        public Builder setEventParameters(EventParameters eventParameters) {
            if (eventParameters != null) {
                this.eventParameters = eventParameters;
            }
            return this;
        }

        public Builder setNetworkParameters(NetworkParameters networkParameters) {
            if (networkParameters != null) {
                this.networkParameters = networkParameters;
            }
            return this;
        }

        public ApiConfiguration build() {
            return new ApiConfiguration(this);
        }
    }
}
