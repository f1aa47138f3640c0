package com.jaltetix.notifications;

import static com.jaltetix.StubServerRule.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltetix.StubServerRule;
import com.jaltetix.datastorage.SharedPreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Push notifications need the install's token and the user's choices on the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsManagerTest {

    @Rule
    public final StubServerRule mServer = new StubServerRule();

    @Test
    public void sendsTheTokenThenTheSettingsToTheServer() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        NotificationSettingsManager manager = NotificationSettingsManager.getInstance();
        manager.sendToken(true);
        // the token is kept only once the server has taken it
        assertTrue(idleUntil(() -> token.equals(SharedPreferenceUtils.getNotificationToken())));

        manager.sendNotificationSettings(new boolean[]{true, true, false});
        JsonObject[] settings = new JsonObject[1];
        assertTrue(idleUntil(() -> (settings[0] = deviceSettings(token)).size() == 3));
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
}
