/*
 * Singleton supplier that gives location code the app preferences, not the global ones.
 */
package welbemex.kurogo.dependencies

import android.content.SharedPreferences
import welbemex.kurogo.application.AppConfig

object LocationPreferencesProvider : Function0<SharedPreferences>{
    override fun invoke(): SharedPreferences = AppConfig.getAppPreferences()
}
