/*
 * Checks the broadcasts the download status updater sends as an issue's items are counted. The
 * test feeds counts against a total of four, asks for updates, runs the main looper and reads the
 * sent intents from the application's shadow. It then counts the last items, expects the updater
 * to report finished, and calls setFinish.
 */
package com.jaltetix.contentLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The download progress that the reader and the library show rests on these broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStatusUpdaterTest {

    @Test
    public void broadcastsProgressThenCompletion() {
        Application app = RuntimeEnvironment.getApplication();
        // The last argument is the total the counts are measured against; the string is echoed
        // back as the MAGAZINE_ID extra.
        DownloadStatusUpdater updater = new DownloadStatusUpdater(app, "42", 4);
        updater.incrementDownloadCount();
        updater.incrementExistCount();
        updater.updateAction();
        updater.updateAction();
        // Idling the main looper lets any posted broadcast go out; the two updateAction calls
        // before it still yield a single intent.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent progress = sent.get(0);
        assertEquals(app.getPackageName() + ".UPDATE_MAGAZINE_STATE_ACTION", progress.getAction());
        assertEquals("42", progress.getStringExtra("MAGAZINE_ID"));
        // One downloaded and one existing item of four give 25 here, not the 50 that both counts
        // together would make.
        assertEquals(25f, progress.getFloatExtra("PERCENT", -1), 0.01f);
        assertFalse(updater.isFinished());

        updater.incrementDownloadCount();
        updater.incrementDownloadCount();
        // Three downloaded plus one existing now reach the total of four.
        assertTrue(updater.isFinished());
        updater.setFinish();
        // setFinish adds a second intent whose percent is 100.
        assertEquals(100f, shadowOf(app).getBroadcastIntents().get(1).getFloatExtra("PERCENT", -1), 0.01f);
    }
}
