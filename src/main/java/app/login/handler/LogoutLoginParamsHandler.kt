/*
 * After a successful logout, deletes the biometric entry keyed for the authority and its
 * "EncryptServiceV23"-prefixed counterpart from the supplied preferences. Failed logouts change
 * nothing.
 */
package app.login.handler

import android.content.SharedPreferences
import app.browser.BiometricOptInDialog

/**
 * This component handles after logout
 */
class LogoutLoginParamsHandler(
    private val getSharedPreferences: () -> SharedPreferences
) : LoginParamsHandler {

    /**
     * Matches on the action alone, so a logout is accepted with or without a return api.
     */
    override fun canHandle(loginParams: LoginParams): Boolean {
        return loginParams.loginAction == "logout"
    }

    override fun handle(loginParams: LoginParams) {
        if (loginParams.isSuccess) {
            // authority is non-null, so this block always runs, even for an empty authority.
            loginParams.authority?.let {
                val authKey = BiometricOptInDialog.authorityKey(it)

                // debug messages, built but not logged
                "LogoutLoginParamsHandler.handleLogout(), authKey: $authKey"
                "LogoutLoginParamsHandler.handleLogout(), authKey from prefs: ${getSharedPreferences().all[authKey]}"

                val editor = getSharedPreferences().edit()
                editor.remove(authKey)
                editor.remove("EncryptServiceV23$authKey")
                editor.apply()
            }
        }
    }
}
