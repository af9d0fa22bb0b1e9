package app.lorvotor;

/**
 * Listener that also provides the mobile keys session.
 */
public interface KeySessionListener extends LorvoTorProvider {

    /**
     * Implementers also supply the session through the inherited getLorvoTor.
     */
    void onEndpointNotSetUp();

    void onEndpointSetUpComplete();
}
