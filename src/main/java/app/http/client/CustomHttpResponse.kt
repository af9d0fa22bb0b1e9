/*
 * Holds a response whose fields are all assigned from outside after construction; each override
 * returns one field unchanged, so reading any field before it is set throws. Closing completes the
 * job held in its coroutine context.
 */
package app.http.client

import g.a.b.i_2
import g.a.b.p
import g.a.d.n.b_2
import io.ktor.client.call.HttpClientCall
import io.ktor.client.response.HttpResponse
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext

class CustomHttpResponse : HttpResponse() {
    lateinit var bodyChannel: ByteReadChannel
    lateinit var clientCall: CustomHttpClientCall
    lateinit var content: p
    lateinit var context: CoroutineContext
    lateinit var status: i_2
    lateinit var version: b_2
    override fun b(): i_2 {
        return this.status
    }

    override fun c(): HttpClientCall {
        return this.clientCall
    }

    /**
     * The context's Job must be a CompletableJob, or the cast fails.
     */
    override fun close() {
        (this.context[Job] as CompletableJob).complete()
    }

    override fun e(): ByteReadChannel {
        return this.bodyChannel
    }

    override fun g(): b_2 {
        return this.version
    }

    override fun i(): p {
        return this.content
    }

    override fun v(): CoroutineContext {
        return this.context
    }
}
