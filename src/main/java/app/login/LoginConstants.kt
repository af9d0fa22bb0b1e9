/*
 * Holds DEFAULT_STATE, the constant 0, in the interface's companion object.
 */
package app.login

interface LoginConstants {
    companion object {
        const val DEFAULT_STATE = 0
    }
}
