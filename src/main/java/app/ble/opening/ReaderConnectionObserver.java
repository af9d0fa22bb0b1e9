/*
 * Marker interface with no methods; ReaderConnectionHandler casts its implementation to
 * MainService.
 */
package app.ble.opening;

public interface ReaderConnectionObserver {}
