package com.welbemex.beacon

import android.os.Looper

import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import stubs.server.KurogoStubServer
import welbemex.kurogo.application.AppConfig

/**
 * Registers device-1 with the stand-in server and stores the Communicate session as the app does;
 * returns the messaging device id that the server gave it (the key of its views).
 */
fun KurogoStubServer.registerSession(): String {
    val request = Request.Builder()
        .url(siteUrl("campus") + "/notifications/register.json?platform=android&device_token=t&app_id=com.welbemex.imodo")
        .header("X-Kurogo-Device", "device-1")
        .build()
    val response = ObjectMapper().readTree(OkHttpClient().newCall(request).execute().body!!.string())["response"]
    AppConfig.getGlobalPreferences().edit().putString("communicateSessionData", response.toString())
        .putLong("communicateSessionRegistered", System.currentTimeMillis() / 1000).commit()
    return response["device_id"].asText()
}

/** Runs the main looper until the condition holds (work runs on other threads too), at most 20 s. */
fun waitUntil(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(50)
    }
    return false
}
