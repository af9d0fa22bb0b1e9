/*
 * Marker interface; ReaderVisibilityHandler casts its implementation to MainService.
 */
package app.ble.opening;

public interface ReaderVisibilityObserver {}
