package com.jaltetix.notifications;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.utils.ServerSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** Push notifications need the install's token and the user's choices on the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsManagerTest {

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

    /** JCSIPApi builds its client once; each test server is a new origin. */
    private static void resetJcsipClient() throws Exception {
        Field endpoints = JCSIPApi.class.getDeclaredField("jcsipEndpoints");
        endpoints.setAccessible(true);
        endpoints.set(null, null);
    }

    @Test
    public void sendsTheTokenThenTheSettingsToTheServer() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        NotificationSettingsManager manager = NotificationSettingsManager.getInstance();
        manager.sendToken(true);
        // the token is kept only once the server has taken it
        await(() -> token.equals(SharedPreferenceUtils.getNotificationToken()));

        manager.sendNotificationSettings(new boolean[]{true, true, false});
        JsonObject[] settings = new JsonObject[1];
        await(() -> (settings[0] = deviceSettings(token)).size() == 3);
        assertTrue(settings[0].get("NEW_ISSUE").getAsBoolean());
        assertTrue(settings[0].get("SUBSCRIPTION_EXPIRE").getAsBoolean());
        assertFalse(settings[0].get("APP_UPDATE").getAsBoolean());
    }

    /** The settings the server keeps for the device, as linkDevice describes it. */
    private JsonObject deviceSettings(String token) {
        Request request = new Request.Builder().url(mServer.getOrigin() + "/jcsip/mobile/v1/device/linkDevice")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("device_token", token).build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonObject("settings");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
