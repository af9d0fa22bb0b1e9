package app.lorvotor;

/**
 * Encapsulates the current state of keys.
 */
public class KeyState {

    /**
     * True if the user has an active mobile key
     */
    public boolean active = false;

}
