package app.unlock;

import java.util.Date;

/**
 * What the mobile keys API tells of this phone's endpoint, for diagnostics and analytics.
 */
public class EndpointInfo {

    public final com.assaabloy.mobilekeys.api.EndpointInfo info;

    public EndpointInfo(com.assaabloy.mobilekeys.api.EndpointInfo info) {
        this.info = info;
    }

    public String getEndpointId() {
        return info.getEndpointId();
    }

    /**
     * Null until the endpoint has synchronized with the server.
     */
    public Date getLastSynchronization() {
        return info.getLastServerSyncDate();
    }
}
