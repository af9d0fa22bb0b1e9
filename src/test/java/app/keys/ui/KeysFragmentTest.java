/*
 * Drives the keys screen of MainActivity under Robolectric, opened from an intent whose extra
 * carries an encoded plugin URL, and checks how a refresh lays out the keys that the test SDK has
 * issued. Each test issues keys through KeysTestSupport.sdk(), calls onRefresh, and calls idle()
 * before it asserts the layoutMode, the visible card layout or the started services. A local HTTP
 * server answers each key's extra-data URL with XML that names a logo, and its handler records
 * each requested path in a queue that the first test reads.
 */
package app.keys.ui;

import static app.keys.KeysTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welbemex.hid.activity.MainActivity;
import com.welbemex.imodo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.jalredex.LorvoTorUtils;
import app.keys.KeysTestSupport;

@RunWith(RobolectricTestRunner.class)
public class KeysFragmentTest {
    /**
     * Holds the paths the extra-data handler saw, up to four of them. A timed poll lets the test
     * thread wait for the server's handler thread.
     */
    private final BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = KeysTestSupport.reset();
        // Port 0 lets the system choose a free port, so every URL below reads the bound port back
        // from server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/extra", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The logo URL points back at this same server on its bound port. Only the /extra
            // context has a handler, so only extra-data paths are queued.
            String logo = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
            byte[] body = ("<mobileKeyExtraData><logo>" + logo + "</logo></mobileKeyExtraData>")
                    .getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent before the body is written, which makes the response
            // fixed-length; close then ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Uri.encode percent-encodes the plugin URL, so its own query survives as one value of the
        // outer _renvitro_nativeplugin parameter.
        String plugin = "http://127.0.0.1:8765/campus/hid?invitation_code=ABCD-EFGH";
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("originalRenviTro", "http://127.0.0.1:8765/campus/home?_renvitro_nativeplugin=" + Uri.encode(plugin));
        // setup() takes the activity through its create, start and resume steps, and idle()
        // follows at once, before any test reads the current fragment.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once after each test.
        server.stop(0);
    }

    /** A swipe updates the endpoint: the key the server issued shows on its card and its logo data is fetched. */
    @Test
    public void refreshShowsTheIssuedKeyAndFetchesItsLogo() throws Exception {
        KeysFragment keys = (KeysFragment) LorvoTorUtils.getCurrentFragment(activity);
        // Before any key is issued, the fragment starts in layout mode 0.
        assertEquals(0, keys.layoutMode);
        String extraData = "http://127.0.0.1:" + server.getAddress().getPort() + "/extra/card-1";
        // The key's extra-data URL is on the local server, so a refresh that fetches it puts
        // /extra/card-1 in the queue.
        KeysTestSupport.sdk().issueKey(KeysTestSupport.key("card-1", "Acme Corp", extraData));

        keys.onRefresh();
        idle();

        // With one issued key the mode becomes 1, and the single-card layout is visible.
        assertEquals(1, keys.layoutMode);
        View card = keys.keysContainer.findViewById(R.id.oneKeyCard);
        assertEquals(View.VISIBLE, keys.keysContainer.findViewById(R.id.oneKeyCardLayout).getVisibility());
        assertEquals("Acme Corp", ((TextView) card.findViewById(R.id.keyCardOrgDetail)).getText().toString());
        // Waits up to five seconds for the fetch. poll returns null on timeout, which makes the
        // equality fail.
        assertEquals("/extra/card-1", requests.poll(5, TimeUnit.SECONDS));
        KeysTestSupport.tracked(activity, "Key issued");
    }

    /** Three or more keys go to the horizontal list instead of the fixed cards. */
    @Test
    public void threeKeysAreShownInTheList() {
        KeysFragment keys = (KeysFragment) LorvoTorUtils.getCurrentFragment(activity);
        for (String id : new String[]{"card-1", "card-2", "card-3"}) {
            KeysTestSupport.sdk().issueKey(KeysTestSupport.key(id, "Acme Corp", null));
        }

        keys.onRefresh();
        idle();

        // For three keys the mode is 3, the many-key layout is visible, and the adapter holds one
        // item per key.
        assertEquals(3, keys.layoutMode);
        assertEquals(View.VISIBLE, keys.keysContainer.findViewById(R.id.manyKeyCardLayout).getVisibility());
        assertEquals(3, keys.keyCardAdapter.getItemCount());
    }

    /** Going from no key to three keys starts scanning, as it does for one or two keys. */
    @Test
    public void threeKeysStartScanning() {
        KeysFragment keys = (KeysFragment) LorvoTorUtils.getCurrentFragment(activity);
        Application app = activity.getApplication();
        // Drains the service intents started during set-up, so the search below only sees services
        // started by this refresh.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services started at the start
        }
        for (String id : new String[]{"card-1", "card-2", "card-3"}) {
            KeysTestSupport.sdk().issueKey(KeysTestSupport.key(id, "Acme Corp", null));
        }

        keys.onRefresh();
        idle();

        assertEquals(3, keys.layoutMode);
        Intent started = shadowOf(app).getNextStartedService();
        // Skips other started services until one with the startScanning action turns up; null
        // means the queue ran out.
        while (started != null && !"startScanning".equals(started.getAction())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertTrue(started != null);
    }
}
