package welbemex.kurogo.content

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import app.activityresult.ActivityResult
import app.location4.AppConfig2
import app.content.ConnectionObserver
import app.content.ContentRequest
import app.content.ContentSnackbar
import app.di.EntryPointHolder
import app.pagerefresh.HttpRequestParams
import app.util.PermissionUtils
import app.launch.UrlNavigator
import app.renvitro.RenviTroCreator
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.welbemex.imodo.R
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import welbemex.kurogo.activity.NotificationActivity
import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.application.KurogoApplication

class KurogoContentActivity : AppCompatActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    val dependencies by lazy {
        EntryPointHolder.getDependencies(application as KurogoApplication)
    }

    private val connectivityMessageViewModel by lazy { dependencies.connectivityMessages }

    /**
     * Built lazily on first use, because it looks up views in this activity's window.
     */
    val offlineSnackbar by lazy { initializeSnackbar() }

    private fun initializeSnackbar(): BaseTransientBottomBar<*> {
        val snackbar = ContentSnackbar.create(
            findViewById<ViewGroup>(android.R.id.content)!!,
            BaseTransientBottomBar.LENGTH_INDEFINITE,
            connectivityMessageViewModel
        )

        // Anchor to the bottom navigation
        snackbar.setAnchorView(R.id.bottom_navigation)

        return snackbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initialize content
        dependencies.contentInitializer.initialize()

        val menuViewModel = dependencies.tracker
        val view = DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.screen_view_model)
        // binding variable 7 holds the menu view model
        view.setVariable(7, menuViewModel)
        // Without a lifecycle owner, LiveData used in the layout would not update the binding.
        view.lifecycleOwner = this
        connectivityMessageViewModel.isConnected.observe(this, ConnectionObserver(this))
        lifecycleScope.launch {
            val versionCheckHelper = dependencies.versionCheckHelper
            dependencies.apiSequencer.helloResponses.collect {
                // Runs for every hello response while lifecycleScope is active; only a failed
                // version check switches site.
                if (!versionCheckHelper.hasTabInfo(it)) {
                    val httpClient = dependencies.httpClient
                    val httpClientState = httpClient.urlState.value
                    val url = httpClientState.baseUrl
                    val fullUrl = httpClientState.fullUrl
                    // created only for the side effects of construction
                    if (AppConfig.getUrlKey() != null) {
                        AppConfig2(AppConfig.getUrlKey())
                    } else {
                        AppConfig2(url)
                    }
                    UrlNavigator.switchSite(
                        this@KurogoContentActivity,
                        RenviTroCreator.create(fullUrl)
                    )
                }
            }
        }

        handleAppLink(intent)
    }

    /**
     * opens the app link carried by the intent, if there is one
     * @return true if the intent held an app link
     */
    fun handleAppLink(intent: Intent?): Boolean {
        // Returns false without touching the database when the intent is null or carries no link;
        // otherwise queues the link and returns true. A tapped notification's link comes as
        // NotificationActivity's extra, which ModuleActivity hands on with the intent.
        return intent?.let { RenviTroCreator.fromIntent(it) ?: RenviTroCreator.create(it.getStringExtra(NotificationActivity.TAG)) }?.let { renviTro ->
            dependencies.database.apply {
                addContentRequestToPipeline(
                    DEFAULT_INDEX,
                    ContentRequest(
                        renviTro = renviTro,
                        requestParams = HttpRequestParams(requestUrl = renviTro.absoluteUrl ?: ""),
                    )
                )
                // Runs after the request is added at the same index, so the active index points at
                // the request just queued.
                updateActiveIndex(DEFAULT_INDEX)
            }
            true
        } ?: false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Handles links delivered to an activity that is already running; onCreate handles the
        // first one.
        handleAppLink(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dependencies.updates.tryEmit(ActivityResult(requestCode, resultCode, data))
    }

    override fun onBackPressed() {
        // When the back condition matches, super is skipped, so the activity stays open.
        if (dependencies.preferences.matches()) {
            // the back press was already handled
        } else {
            super.onBackPressed()
        }
    }
}
