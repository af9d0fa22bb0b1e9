package app.login.handler

/**
 * This component handles login params for canceling sign in
 */
class CancelLoginParamsHandler : LoginParamsHandler {
    /**
     * A cancel without a non-blank return api is not claimed here.
     */
    override fun canHandle(loginParams: LoginParams): Boolean {
        return !loginParams.returnApi.isNullOrBlank() &&
            loginParams.loginAction == "cancel"
    }

    override fun handle(loginParams: LoginParams) {
        // nothing to do when sign in is canceled
    }
}
