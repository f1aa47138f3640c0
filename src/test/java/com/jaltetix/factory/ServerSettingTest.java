/*
 * Starts a local HttpServer on a free port, points ServerSetting.PROPERTY at it, and clears
 * JCSIPApi's cached endpoints so the next client is built for that origin. The handler records
 * each request's headers by path and query. It answers guest registration with a JSON account id
 * and any other path with an HTML echo of the path plus a session cookie. The test registers a
 * guest, then makes two web-service calls and checks the headers and cookies each request carried.
 */
package com.jaltetix.factory;

import static com.jaltetix.StubServerRule.idleUntil;
import static com.jaltetix.StubServerRule.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.manager.GuestManager;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.utils.ServerSetting;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every call to the app's hard-coded servers goes to the origin that jaltetix.server names, and
 * carries the headers the servers know the app and the account by.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

    private HttpServer mServer;
    /** The headers of the last request, by path and query. */
    private final Map<String, Headers> mRequests = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back for the property.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            String target = exchange.getRequestURI().toString();
            // A later request to the same target replaces the earlier headers. The map is
            // concurrent because the handler runs on the server's threads, not the test thread.
            mRequests.put(target, exchange.getRequestHeaders());
            String body;
            if (target.equals("/jcsip/mobile/v1/user/guest/reg")) {
                body = "{\"data\":{\"account_id\":\"guest-7\"}}";
            } else {
                // Every reply except registration sets the same cookie, so the test can see it
                // sent back on the next call.
                exchange.getResponseHeaders().add("Set-Cookie", "session=s1; Path=/");
                body = "<p>" + target + "</p>";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mServer.start();
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:" + mServer.getAddress().getPort());
        // JCSIPApi builds its client once; each test server is a new origin
        setStatic(JCSIPApi.class, "jcsipEndpoints", null);
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(ServerSetting.PROPERTY);
        // The client is cleared again on teardown so no later test keeps one aimed at this stopped
        // server.
        setStatic(JCSIPApi.class, "jcsipEndpoints", null);
        mServer.stop(0);
    }

    @Test
    public void hardCodedServersGoToTheSettingWithTheAppHeaders() throws Exception {
        // JCSIP: guest registration, as the app starts it
        AtomicReference<Boolean> registered = new AtomicReference<>();
        // The callback's Boolean may arrive from another thread. Null means no answer yet, which
        // is what idleUntil waits on.
        GuestManager.getInstance().createGuestAccount(registered::set);
        assertTrue(idleUntil(() -> registered.get() != null));
        assertEquals(Boolean.TRUE, registered.get());
        Headers reg = mRequests.get("/jcsip/mobile/v1/user/guest/reg");
        assertNull("no JWT before there is a guest account", reg.getFirst("Authorization"));
        assertEquals("12", reg.getFirst("Custom-App-ID"));
        assertEquals("Jaltetix Android App", reg.getFirst("appType"));
        assertEquals("1.1", reg.getFirst("j-app-version"));
        // The account id from the registration reply is stored and then sent as Authorization on
        // later web calls.
        assertEquals("guest-7", SharedPreferenceUtils.getAccountIdJWT());

        // web services (RemoteApiManager through Factory): the JWT goes along, and the
        // cookie the server sets comes back on the next call
        assertEquals("<p>/en/privacy?onlyhtml</p>", call(true));
        Headers privacy = mRequests.get("/en/privacy?onlyhtml");
        assertEquals("guest-7", privacy.getFirst("Authorization"));
        assertNull(privacy.getFirst("Cookie"));

        assertEquals("<p>/en/terms?onlyhtml</p>", call(false));
        List<String> cookies = mRequests.get("/en/terms?onlyhtml").get("Cookie");
        // The next call must send exactly one Cookie header with the stored session value, and the
        // value must be saved under "COOKIES".
        assertEquals(1, cookies.size());
        assertEquals("session=s1", cookies.get(0));
        assertTrue(SharedPreferenceUtils.loadStringSet("COOKIES").contains("session=s1"));
    }

    /**
     * Runs the request synchronously and returns the response body as text.
     */
    private static String call(boolean privacy) throws Exception {
        RemoteApiManager api = new RemoteApiManager();
        return (privacy ? api.getPrivacyPolicyContent() : api.getTermOfServicesContent()).execute().body();
    }
}
