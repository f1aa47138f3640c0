package com.jaltetix.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.utils.ServerSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Logging in and the guest account, against the stub server through the app's own clients. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndGuestTest {

    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StubServer.start(0);
        System.setProperty(ServerSetting.PROPERTY, mServer.getOrigin());
        resetJcsipClient();
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(ServerSetting.PROPERTY);
        resetJcsipClient();
        mServer.stop();
    }

    /** JCSIPApi builds its client once; each server is a new origin. */
    private static void resetJcsipClient() throws Exception {
        Field endpoints = JCSIPApi.class.getDeclaredField("jcsipEndpoints");
        endpoints.setAccessible(true);
        endpoints.set(null, null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void loginChecksThePasswordAndKeepsTheSession() throws Exception {
        RemoteApiManager api = new RemoteApiManager();
        assertNotEquals(0, api.login("reader@archidom.example", "wrong").execute().body().getError());
        assertTrue(SharedPreferenceUtils.loadStringSet("COOKIES").isEmpty());

        assertEquals(0, api.login("reader@archidom.example", "Reader-2026").execute().body().getError());
        assertEquals(1, SharedPreferenceUtils.loadStringSet("COOKIES").size());
    }

    @Test
    public void guestAccountIsStoredThenBoundToTheLoggedInAccount() throws Exception {
        AtomicReference<Boolean> registered = new AtomicReference<>();
        GuestManager.getInstance().createGuestAccount(registered::set);
        await(() -> registered.get() != null);
        assertEquals(Boolean.TRUE, registered.get());
        assertTrue(SharedPreferenceUtils.isExistsGuestUserData());
        String guestId = SharedPreferenceUtils.getGuestUserAccountID();
        assertFalse(guestId.isEmpty());
        assertEquals(guestId, SharedPreferenceUtils.getAccountIdJWT());

        // the bind goes over JCSIP with the session cookie that the login through Factory kept
        assertEquals(0, new RemoteApiManager().login("reader@archidom.example", "Reader-2026")
                .execute().body().getError());
        AtomicBoolean bound = new AtomicBoolean();
        assertTrue(GuestManager.getInstance().bindGuestAccount(() -> bound.set(true)));
        await(bound::get);
        assertFalse(SharedPreferenceUtils.isExistsGuestUserData());
        assertEquals("", SharedPreferenceUtils.getAccountIdJWT());
    }
}
