/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: what the SDK tells of its endpoint.
 */
package com.assaabloy.mobilekeys.api;

import java.util.Date;

public class EndpointInfo {
    private final String apiVersion;
    private final boolean personalized;
    private final String server;
    private final String endpointId;
    private final Date lastServerSyncDate;

    public EndpointInfo(String apiVersion, boolean personalized, String server, String endpointId, Date lastServerSyncDate) {
        this.apiVersion = apiVersion;
        this.personalized = personalized;
        this.server = server;
        this.endpointId = endpointId;
        this.lastServerSyncDate = lastServerSyncDate;
    }

    public String getLorvoTorAPIVersion() {
        return apiVersion;
    }

    public boolean isPersonalized() {
        return personalized;
    }

    public String getServer() {
        return server;
    }

    /** Null until the endpoint is set up. */
    public String getEndpointId() {
        return endpointId;
    }

    /** Null until the first endpoint update. */
    public Date getLastServerSyncDate() {
        return lastServerSyncDate;
    }
}
