package app.di

import app.activityresult.ActivityResult
import app.content.ContentCondition
import app.content.PipelineCallbacks
import app.login.handler.LoginParamsHandler
import app.menu.MenuItemBaseViewModel
import app.pagerefresh.SiteUrlStore
import i.b.j2.p
import kgo.url.UrlResultFlow
import welbemex.kurogo.activity.ActivityLifecycleMonitor
import welbemex.kurogo.api.updated.ApiSequencer
import welbemex.kurogo.content.ConnectivityMessageViewModel
import welbemex.kurogo.content.Modo4ContentInitializer
import welbemex.kurogo.content.VersionCheckActivityHelper

/**
 * Accessors for app-wide dependencies; one implementation is built and then cached by
 * EntryPointHolder.
 */
interface EntryPointDependencies {
    fun tracker(): MenuItemBaseViewModel
    fun sessionStore(): LoginParamsHandler
    fun lifecycleMonitor(): ActivityLifecycleMonitor
    fun updates(): p<ActivityResult>
    fun versionCheckHelper(): VersionCheckActivityHelper
    fun preferences(): ContentCondition
    fun contentInitializer(): Modo4ContentInitializer
    fun database(): PipelineCallbacks
    fun connectivityMessages(): ConnectivityMessageViewModel
    fun requestFactory(): UrlResultFlow
    fun httpClient(): SiteUrlStore
    fun apiSequencer(): ApiSequencer
}
