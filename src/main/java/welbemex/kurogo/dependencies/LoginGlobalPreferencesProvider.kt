/*
 * Singleton supplier giving login code the same global preferences from app config.
 */
package welbemex.kurogo.dependencies

import android.content.SharedPreferences
import welbemex.kurogo.application.AppConfig

object LoginGlobalPreferencesProvider : Function0<SharedPreferences> {
    override fun invoke(): SharedPreferences = AppConfig.getGlobalPreferences()
}
