/*
 * Singleton supplier of the global shared preferences from app config, fetched on each call.
 */
package welbemex.kurogo.dependencies

import android.content.SharedPreferences
import welbemex.kurogo.application.AppConfig

object GlobalPreferencesProvider : Function0<SharedPreferences> {
    override fun invoke(): SharedPreferences = AppConfig.getGlobalPreferences()
}
