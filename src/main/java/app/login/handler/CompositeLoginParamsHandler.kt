/*
 * Dispatches LoginParams to the first handler in the given list whose canHandle accepts them. When
 * none does, it logs a warning listing the parameter values. It is itself a LoginParamsHandler, so
 * it can be nested.
 */
package app.login.handler

import android.util.Log

class CompositeLoginParamsHandler(
    private val loginParamsHandlers: List<LoginParamsHandler>
) : LoginParamsHandler {

    companion object {
        /**
         * Android log tags are limited to 23 characters, so this becomes
         * "CompositeLoginParamsHan".
         */
        private val TAG = "CompositeLoginParamsHandler".take(23)
    }

    override fun handle(loginParams: LoginParams) {
        val handler = findHandler(loginParams)
        if (handler == null) {
            Log.w(
                TAG,
                "Cannot find LoginParamsHandler to handle " +
                    "LoginParams(isSuccess=${loginParams.isSuccess}," +
                    "loginAction='${loginParams.loginAction}', " +
                    "authority='${loginParams.authority}'," +
                    "loginUrlSuccessOrFailure=${loginParams.loginUrlSuccessOrFailure}," +
                    "refererUrl=${loginParams.refererUrl}, " +
                    "loginFromUrl=${loginParams.loginFromUrl})"
            )
        } else {
            handler.handle(loginParams)
        }
    }

    override fun canHandle(loginParams: LoginParams): Boolean {
        return findHandler(loginParams) != null
    }

    private fun findHandler(loginParams: LoginParams): LoginParamsHandler? {
        // List order decides ties: when several handlers accept the same params, only the earliest
        // one runs.
        return loginParamsHandlers.find { loginApiHandler ->
            loginApiHandler.canHandle(loginParams)
        }
    }
}
