package welbemex.kurogo.content;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.server.KurogoStubServer;

/** Base of the tabbed-screen tests and the start command: the stand-in on the manifest's port, up before the Application starts (it asks for hello in its onCreate). */
public abstract class ContentServer {
    static KurogoStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = KurogoStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
