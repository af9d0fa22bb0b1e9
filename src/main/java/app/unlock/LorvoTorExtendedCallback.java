package app.unlock;

/**
 * Subtype that adds no methods to LorvoTorCallback2.
 */
public interface LorvoTorExtendedCallback extends LorvoTorCallback2 {}
