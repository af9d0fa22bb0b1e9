/*
 * Empty marker type; HceSessionListener stores one and casts it to MainService.
 */
package app.hce.nfc;

public interface ServiceHolder {
}
