@file:JvmName("CoroutineResultKt")

package com.welbemex.hid.util

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Build
import android.preference.PreferenceManager
import app.renvitro.MutableRenviTro
import app.renvitro.RenviTroCreator
import com.welbemex.imodo.R
import welbemex.kurogo.application.KurogoApplication

// Settings and device checks of the mobile keys plugin. Settings are the app's default preferences.

fun getBooleanSetting(key: String, defaultValue: Boolean): Boolean =
    PreferenceManager.getDefaultSharedPreferences(KurogoApplication.instance).getBoolean(key, defaultValue)

fun isTwistAndGoEnabled(): Boolean = getBooleanSetting("twist_and_go_enabled", false)

/** Scanning goes on in the background, which needs the background location permission. */
fun isBackgroundLocationRequired(): Boolean = getBooleanSetting("background_mode_enabled", false)

fun areOpeningTriggersEnabled(): Boolean = getBooleanSetting("tap_enabled", true) || isTwistAndGoEnabled()

fun getApplicationId(context: Context): String = context.packageName

fun getApplicationDescription(context: Context): String =
    context.applicationInfo.loadLabel(context.packageManager).toString()

fun isBluetoothLeSupported(): Boolean =
    KurogoApplication.instance.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

fun isBluetoothEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

fun isNfcSupported(): Boolean = NfcAdapter.getDefaultAdapter(KurogoApplication.instance) != null

fun isNfcEnabled(): Boolean = NfcAdapter.getDefaultAdapter(KurogoApplication.instance)?.isEnabled == true

/** Doors open over Bluetooth LE or NFC: a phone with neither can't use mobile keys. */
fun isDeviceUnsupported(): Boolean = !isBluetoothLeSupported() && !isNfcSupported()

/** No adapter that opens doors is on. */
fun isAdapterUnavailable(): Boolean =
    !(isBluetoothLeSupported() && isBluetoothEnabled()) && !(isNfcSupported() && isNfcEnabled())

/** The adapters the user can turn on to open doors. */
fun getAdapterLabel(context: Context): String = context.getString(
    when {
        isBluetoothLeSupported() && isNfcSupported() -> R.string.bluetooth_or_nfc_title
        isNfcSupported() -> R.string.nfc_title
        else -> R.string.bluetooth_title
    }
)

fun hasBluetoothPermission(context: Context): Boolean {
    val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        arrayOf(Manifest.permission.BLUETOOTH)
    }
    return permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
}

/** The app URL of a path of the site, e.g. the help screen. */
fun renviTroForPath(activity: Activity, path: String): MutableRenviTro? = RenviTroCreator.create(path)
