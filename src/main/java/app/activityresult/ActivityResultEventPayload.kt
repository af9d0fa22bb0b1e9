/*
 * Event payload carrying a request code, a result code and nullable Intent data.
 */
package app.activityresult

import android.content.Intent

data class ActivityResultEventPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)
