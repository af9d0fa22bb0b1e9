package app.lorvotor;

import app.unlock.SessionSetup;

/**
 * Provides the mobile keys session
 */
public interface LorvoTorProvider {
    /**
     * Returns the SessionSetup instance
     */
    SessionSetup getLorvoTor();
}
