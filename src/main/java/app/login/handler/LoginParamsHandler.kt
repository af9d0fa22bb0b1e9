package app.login.handler

/**
 * Composite implementations pick a handler with canHandle before calling handle.
 */
interface LoginParamsHandler {
    /**
     * Handle the parsed login parameters
     */
    fun handle(loginParams: LoginParams)
    /**
     * Check if this handler can handle this [LoginParams]
     */
    fun canHandle(loginParams: LoginParams): Boolean
}
