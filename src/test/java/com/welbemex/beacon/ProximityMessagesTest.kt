/*
 * Builds the message storage stack in-process and runs it against a local HTTP server. An
 * in-memory SQLite driver backs a message table, and a SqlDelight repository reads and writes that
 * table. A caching repository puts that local store in front of an OkHttp messaging API. setUp
 * starts a new server before every test and tearDown stops it, so each test registers its own
 * device through register() before it can fetch. Both tests pin the clock to one value in seconds,
 * handed as a lambda to every component that asks for the time, so no freshness check sees time
 * pass within a test.
 */
package com.welbemex.beacon

import org.robolectric.RuntimeEnvironment
import app.beacon.model.Beacon
import app.beacon.sdk.core.store.table.MessageTable
import app.communicate.CommunicateRequests
import app.communicate.CommunicateSessionData
import com.fasterxml.jackson.databind.ObjectMapper
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.welbemex.beacon.campaign.repository.CachingCampaignDataRepositoryImpl
import com.welbemex.beacon.campaign.repository.SqlDelightCampaignDataRepository
import com.welbemex.beacon.common.message.Message
import com.welbemex.beacon.http.OkHttpMessageApi
import e.j.b.c.storage.EventTypeAdapter
import e.j.b.c.storage.MessageTypeAdapter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.KurogoStubServer

/**
 * Messages fetched from the messaging API are stored in beacon.db and found again by beacon and by
 * geofence.
 */
@RunWith(RobolectricTestRunner::class)
class ProximityMessagesTest {
    /**
     * Assigned in setUp and stopped in tearDown, so each test talks to a server of its own.
     */
    private lateinit var server: KurogoStubServer

    @Before
    fun setUp() {
        server = KurogoStubServer.start(0)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Sends a GET to the registration endpoint with a device header, reads the "response" object
     * of the JSON reply and copies five of its fields into the session, with Long.MAX_VALUE as the
     * last argument. A missing field makes Jackson's get return null and asText throw, and a reply
     * without a body throws at body!!.
     */
    private fun register(): CommunicateSessionData {
        val request = Request.Builder()
            .url(server.siteUrl("campus") + "/notifications/register.json?platform=android&device_token=t&app_id=com.welbemex.imodo")
            .header("X-Kurogo-Device", "device-1")
            .build()
        val r = ObjectMapper().readTree(OkHttpClient().newCall(request).execute().body!!.string())["response"]
        return CommunicateSessionData(r["app_id"].asText(), r["target_type"].asText(), r["messaging_url"].asText(),
            r["device_id"].asText(), r["token"].asText(), Long.MAX_VALUE)
    }

    @Test
    fun fetchedMessagesAreStoredAndFoundByBeaconAndGeofence() = runBlocking {
        // A null database name gives an in-memory database, so each test starts with an empty
        // table.
        val driver = AndroidSqliteDriver(MessageTable.DefaultCallback, RuntimeEnvironment.getApplication(), null)
        val store = MessageTable(driver, app.beacon.storage.MessageTable.Adapter(MessageTypeAdapter(), EventTypeAdapter())).getTable()
        val now = System.currentTimeMillis() / 1000
        // The table is handed over through a supplier and the time through a lambda that always
        // returns the same now.
        val local = SqlDelightCampaignDataRepository({ store }) { now }
        val session = register()
        // The API reads the session through this lambda, which here returns the session registered
        // just above.
        val repository = CachingCampaignDataRepositoryImpl(GlobalScope, { now }, local,
            OkHttpMessageApi(GlobalScope, CommunicateRequests) { session }, 14400L)

        // The first fetch goes through the caching repository to the server, which serves two
        // messages.
        assertEquals(2, repository.fetchBeacons().size)

        // Reads the stored rows straight from the local repository, keyed by message id, to check
        // what was written rather than what the fetch returned.
        val stored = local.loadBeacons().associateBy { it.id }
        val welcome = stored.getValue("6f1c2a9e-0b1d-4c55-9a43-1f2b3c4d5e01")
        assertEquals(Message.Trigger.TriggerType.ENTER, welcome.trigger.type)
        assertEquals(listOf(Beacon.create("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", 1, 2, 52.52, 13.405)), welcome.beacons)
        assertEquals(Message.Trigger.TriggerType.EXIT, stored.getValue("6f1c2a9e-0b1d-4c55-9a43-1f2b3c4d5e02").trigger.type)
        // the cache is fresh now: lookups read the database
        assertEquals(listOf(welcome.id),
            repository.saveBeacon(Beacon.create("2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6", 1, 2), now).map { it.id })
        // The lookup above matched with an upper-case UUID, so the match ignores case; changing
        // only the last number from 2 to 3 matches nothing.
        assertEquals(emptyList<String>(), repository.saveBeacon(Beacon.create("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", 1, 3), now).map { it.id })
        // A lookup by geofence request id returns only the exit message.
        assertEquals(listOf("6f1c2a9e-0b1d-4c55-9a43-1f2b3c4d5e02"), repository.findBeacons("p-geofence-1", now).map { it.id })
    }

    /** Messages asked for before the device is registered fail; once it is, the next ask fetches them. */
    @Test
    fun fetchAfterAFailedOneAsksTheServerAgain() = runBlocking {
        val driver = AndroidSqliteDriver(MessageTable.DefaultCallback, RuntimeEnvironment.getApplication(), null)
        val store = MessageTable(driver, app.beacon.storage.MessageTable.Adapter(MessageTypeAdapter(), EventTypeAdapter())).getTable()
        val now = System.currentTimeMillis() / 1000
        // A var that the API's lambda reads at each request, so setting it later takes effect
        // without rebuilding the repository.
        var session: CommunicateSessionData? = null
        val repository = CachingCampaignDataRepositoryImpl(GlobalScope, { now }, SqlDelightCampaignDataRepository({ store }) { now },
            OkHttpMessageApi(GlobalScope, CommunicateRequests) { session }, 14400L)

        // runCatching keeps the failure from ending the test; with no session the fetch throws.
        assertTrue(runCatching { repository.fetchBeacons() }.isFailure)
        session = register()
        // The second fetch reaches the server, so the earlier failure was not kept as the cached
        // result.
        assertEquals(2, repository.fetchBeacons().size)
    }
}
