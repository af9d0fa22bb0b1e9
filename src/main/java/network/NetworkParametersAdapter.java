package network;

import com.assaabloy.mobilekeys.api.network.NetworkConfiguration;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

/**
 * Network settings handed to the mobile keys API, read from the SDK's own configuration.
 */
public class NetworkParametersAdapter implements NetworkParameters {

    public final NetworkConfiguration config;

    public NetworkParametersAdapter(NetworkConfiguration config) {
        this.config = config;
    }

    @Override
    public int connectionTimeout() {
        return config.connectionTimeout();
    }

    @Override
    public int packetTimeout() {
        return config.packetTimeout();
    }
}
