package app.http.client

import io.ktor.client.HttpClient
import io.ktor.client.call.HttpClientCall

class CustomHttpClientCall(client: HttpClient) : HttpClientCall(client) {
    // Construction always fails once the base call has been set up.
    init {
        throw NullPointerException()
    }
}
