/*
 * Exposes the AndroidX FileProvider behaviour unchanged under this package's own class name.
 */
package com.welbemex.hid.providers;

public class FileProvider extends androidx.core.content.FileProvider {
}
