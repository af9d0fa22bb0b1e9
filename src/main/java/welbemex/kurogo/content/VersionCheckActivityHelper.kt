/*
 * Decides whether to show the tab-based content screen. isModo4 waits on the shared ApiSequencer's
 * hello results and passes the response to hasTabInfo, and startContentActivity reuses the
 * caller's intent to open KurogoContentActivity.
 */
package welbemex.kurogo.content

import android.content.Intent
import app.api.models.HelloApiResponse
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.flow.first
import welbemex.kurogo.api.updated.ApiSequencer

class VersionCheckActivityHelper(val apiSequencer: ApiSequencer) {
	enum class Result {
		IS_MODO_4,
		IS_LEGACY,
		UNKNOWN
	}

	suspend fun isModo4(): Boolean {
		// Suspends until a hello's outcome (the latest one); a failed hello has no response, so no tabs.
		val helloApiResponse = apiSequencer.helloResults.first()?.result
		return hasTabInfo(helloApiResponse)
	}

	fun hasTabInfo(helloApiResponse: HelloApiResponse?): Boolean {
		val tabInfo = helloApiResponse?.tabInfo
		// A null response, tabInfo or item list gives false, and so does an empty list.
		return tabInfo?.tabInfoItems?.isNotEmpty() == true
	}

	fun startContentActivity(
		activity: AppCompatActivity,
		intent: Intent?
	) {
		val modo4Intent = Intent(intent).setClass(activity, KurogoContentActivity::class.java)
		activity.startActivity(modo4Intent)
	}
}
