/*
 * Gives access to the plugin's preferences stored under a fixed name.
 */
package com.welbemex.beacon.permissions

import android.content.Context
import android.content.SharedPreferences
import welbemex.kurogo.application.AppConfig

class PluginPreferences(context: Context) {

    private val appContext = context.applicationContext

    /**
     * The lookup runs on first read and the same instance is reused afterwards.
     */
    val pluginPreferences: SharedPreferences by lazy { AppConfig.getPluginPreferences("beacon_locationPermission") }

}
