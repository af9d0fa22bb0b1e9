/*
 * Declares the shared objects an entry point can ask for, each as a read-only property;
 * EntryPointHolder builds one implementation from the application and hands it out.
 */
package app.di

import app.activityresult.ActivityResult
import app.content.ContentCondition
import app.content.PipelineCallbacks
import app.login.handler.LoginParamsHandler
import app.menu.MenuItemBaseViewModel
import app.pagerefresh.SiteUrlStore
import kgo.url.UrlResultFlow
import welbemex.kurogo.activity.ActivityLifecycleMonitor
import welbemex.kurogo.api.updated.ApiSequencer
import welbemex.kurogo.content.ConnectivityMessageViewModel
import welbemex.kurogo.content.Modo4ContentInitializer
import welbemex.kurogo.content.VersionCheckActivityHelper
import kotlinx.coroutines.flow.MutableSharedFlow

interface EntryPointDependencies {
    val tracker: MenuItemBaseViewModel
    val sessionStore: LoginParamsHandler
    val lifecycleMonitor: ActivityLifecycleMonitor
    /**
     * As a MutableSharedFlow, holders can both emit ActivityResult values into it and collect
     * them.
     */
    val updates: MutableSharedFlow<ActivityResult>
    val versionCheckHelper: VersionCheckActivityHelper
    val preferences: ContentCondition
    val contentInitializer: Modo4ContentInitializer
    val database: PipelineCallbacks
    val connectivityMessages: ConnectivityMessageViewModel
    val requestFactory: UrlResultFlow
    val httpClient: SiteUrlStore
    val apiSequencer: ApiSequencer
}
