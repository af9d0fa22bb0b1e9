/*
 * Singleton supplier that returns a new HttpFetcher on every call.
 */
package welbemex.kurogo.dependencies

import app.pagerefresh.HttpFetcher

internal object OkHttpRequestRunnerProvider : () -> HttpFetcher {
    override fun invoke(): HttpFetcher = HttpFetcher()
}
