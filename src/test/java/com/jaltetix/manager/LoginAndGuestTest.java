package com.jaltetix.manager;

import static com.jaltetix.StubServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jaltetix.StubServerRule;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.manager.apiconnectionmanager.RemoteApiManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Logging in and the guest account, against the stub server through the app's own clients. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndGuestTest {

    @Rule
    public final StubServerRule mServer = new StubServerRule();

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
        assertTrue(idleUntil(() -> registered.get() != null));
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
        assertTrue(idleUntil(bound::get));
        assertFalse(SharedPreferenceUtils.isExistsGuestUserData());
        assertEquals("", SharedPreferenceUtils.getAccountIdJWT());
    }
}
