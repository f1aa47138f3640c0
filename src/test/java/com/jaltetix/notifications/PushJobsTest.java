/*
 * Starts FragmentChangeActivity against the stub server and feeds push messages to
 * FirebaseMessagingService. The tests check that a dialog appears while home is in front, that a
 * system notification is posted while home is stopped, and that the issue opens in
 * MagazineViewerActivity with its id under MAGAZINE_ID. Other tests check that the token from
 * FirebaseInstanceId is stored after the server takes it and never appears in java.util.logging
 * output. push and openedIssue hold the service start and the checks on the viewer intent that
 * several tests share.
 */
package com.jaltetix.notifications;

import static com.jaltetix.StubServerRule.idleUntil;
import static com.jaltetix.StubServerRule.latestDialog;
import static com.jaltetix.StubServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jaltetix.R;
import com.jaltetix.StubServerRule;
import com.jaltetix.activity.FragmentChangeActivity;
import com.jaltetix.activity.MagazineViewerActivity;
import com.jaltetix.datastorage.SharedPreferenceUtils;
import com.jaltetix.notifications.firebase.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Push messages about issues and the push token, from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port")
public class PushJobsTest {

    /**
     * Brings the stub server that home, the issue loads and the token upload in every test go to.
     */
    @Rule
    public final StubServerRule mServer = new StubServerRule();
    /**
     * The home activity started in setUp; tests stop or destroy it to put the app in the
     * background or to replace it.
     */
    private ActivityController<FragmentChangeActivity> mHome;

    @Before
    public void setUp() throws Exception {
        // not the first start: no restore prompt
        SharedPreferenceUtils.putIsFirstTimeLaunched(false);
        mHome = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
    }

    /** Firebase delivers a message: the stand-in starts the app's service with the message data. */
    private static void push(String issueID, String title, String message) {
        // Carries the three message fields as extras on the Intent that the service receives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirebaseMessagingService.class)
                .putExtra("issueID", issueID).putExtra("title", title).putExtra("message", message);
        // Runs onStartCommand with flags 0 and startId 1, then idles the main looper so a dialog
        // or notification the service posts exists before the caller asserts.
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String openedIssue(FragmentChangeActivity home) throws InterruptedException {
        // Waits until home starts an activity for result, checks that it is the viewer, and
        // returns the issue id. getNextStartedActivityForResult consumes the intent, so a later
        // check sees only newer starts.
        assertTrue(idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null));
        Intent viewer = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MagazineViewerActivity.class.getName(), viewer.getComponent().getClassName());
        return viewer.getStringExtra("MAGAZINE_ID");
    }

    @Test
    public void messageInFrontOpensTheProtectedIssueAfterItsPassword() throws Exception {
        FragmentChangeActivity home = mHome.get();
        push("201", "New issue", "Interiors Atelier is out");
        // With home in front, the message appears as a dialog with its title, its text and an
        // "Open" button, rather than as a notification.
        assertTrue(latestDialog().containsAll(Arrays.asList("New issue", "Interiors Atelier is out", "Open")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Issue 201 asks for a password, so pressing Open makes a password field and a submit
        // button appear in home.
        assertTrue(idleUntil(() -> home.findViewById(R.id.et_password) != null));
        ((EditText) home.findViewById(R.id.et_password)).setText("wrong");
        home.findViewById(R.id.btn_submit).performClick();
        // A wrong password shows an error dialog and starts no viewer.
        assertTrue(idleUntil(() -> latestDialog().contains("The password is wrong.")));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        ((EditText) home.findViewById(R.id.et_password)).setText("atelier");
        home.findViewById(R.id.btn_submit).performClick();
        assertEquals("201", openedIssue(home));
    }

    @Test
    public void messageInTheBackgroundPostsANotificationThatOpensTheIssue() throws Exception {
        // With home stopped, the same push path posts a system notification instead of a dialog.
        mHome.pause().stop();
        push("102", "Summer", "Archidom Summer is out");
        android.app.NotificationManager system = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(system).getAllNotifications().get(0);
        assertEquals("Summer", shadowOf(notification).getContentTitle());
        assertEquals("Archidom Summer is out", shadowOf(notification).getContentText());
        // The intent saved in the notification's PendingIntent is what a tap would deliver; the
        // old home is destroyed and a new one is started with that intent.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        mHome.destroy();
        FragmentChangeActivity home = Robolectric.buildActivity(FragmentChangeActivity.class, tapped).setup().get();
        assertEquals("102", openedIssue(home));
    }

    @Test
    public void homeClosedWhileTheTappedIssueLoadsOpensNothing() throws Exception {
        // Home is only created, with the tapped issue's intent, and then destroyed before the
        // looper runs, so the issue load can finish only after the activity is gone.
        mHome.pause().stop().destroy();
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), FragmentChangeActivity.class).putExtra("issueID", "102");
        ActivityController<FragmentChangeActivity> home = Robolectric.buildActivity(FragmentChangeActivity.class, tapped).create();
        home.destroy();
        settle();
        // No viewer may be started for a destroyed home.
        assertNull(shadowOf(home.get()).getNextStartedActivityForResult());
    }

    @Test
    public void pushTokenIsSentAtStart() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        // stored once the server has taken it
        assertTrue(idleUntil(() -> token.equals(SharedPreferenceUtils.getNotificationToken())));
    }

    @Test
    public void pushTokenStaysOutOfTheLog() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        // The first upload has to finish before the log handler is attached, so the handler
        // captures only the second upload.
        assertTrue(idleUntil(() -> token.equals(SharedPreferenceUtils.getNotificationToken())));
        // off a device, OkHttp logs through java.util.logging
        StringBuilder log = new StringBuilder();
        // Collects the message of every record that reaches the root logger.
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { log.append(record.getMessage()).append('\n'); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger.getLogger("").addHandler(handler);
        try {
            mHome.pause().stop().destroy();
            // Clearing the stored token makes the next home send it again; the wait below confirms
            // that the second upload happened.
            SharedPreferenceUtils.putNotificationToken("");
            Robolectric.buildActivity(FragmentChangeActivity.class).setup();
            assertTrue(idleUntil(() -> token.equals(SharedPreferenceUtils.getNotificationToken())));
        } finally {
            // Removed in finally so that records from later tests stop going into this builder.
            Logger.getLogger("").removeHandler(handler);
        }
        // No logged message from the second upload may contain the token.
        assertFalse(log.toString().contains(token));
    }
}
