/*
 * IllegalStateException whose message is a writable property, null until set.
 */
package io.ktor.client.engine.android

class RequestInvalidException : IllegalStateException() {
    override var message: String? = null
}
