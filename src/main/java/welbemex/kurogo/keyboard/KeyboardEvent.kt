/*
 * Holds the two keyboard states, open and closed, as an enum.
 */
package welbemex.kurogo.keyboard

class KeyboardEvent {

    enum class State {
        OPEN,
        CLOSED
    }
}
