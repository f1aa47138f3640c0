package com.jaltetix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetix.activity.MagazineViewerActivity;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.manager.resourcemanager.MagazineResInfo;
import com.jaltetix.utils.ServerSetting;
import com.jaltetix.utils.TwitterUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Each test's stub server on a free port, the app pointed at it and its kept state (cached clients,
 * stored ids, started activities) reset; and the helpers the tests share.
 */
public class StubServerRule extends ExternalResource {

    private StubServer mServer;

    @Override
    protected void before() throws Throwable {
        use(StubServer.start(0));
        setStatic(MyLifecycleHandler.class, "started", 0);
        setStatic(MyLifecycleHandler.class, "stopped", 0);
        // the stored issues are read again from this test's files
        setStatic(MagazineResInfo.class, "ourInstance", null);
        TwitterUtils.getInstance().reset();
        MagazineViewerActivity.storeOnThisDeviceState = false;
    }

    @Override
    protected void after() {
        System.clearProperty(ServerSetting.PROPERTY);
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.user.name");
        setStatic(JCSIPApi.class, "jcsipEndpoints", null);
        setStatic(MagazineResInfo.class, "ourInstance", null);
        MagazineViewerActivity.storeOnThisDeviceState = false;
        mServer.stop();
    }

    private void use(StubServer server) {
        mServer = server;
        System.setProperty(ServerSetting.PROPERTY, server.getOrigin());
        // JCSIPApi builds its client once; each server is a new origin
        setStatic(JCSIPApi.class, "jcsipEndpoints", null);
    }

    /** The server again, on other data. */
    public void restart(Path data) throws IOException {
        mServer.stop();
        use(StubServer.start(0, data));
    }

    public String getOrigin() {
        return mServer.getOrigin();
    }

    /** Stops the server before the test ends (as when the network is gone). */
    public void stop() {
        mServer.stop();
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until done, for 10 s at most; tells whether it is done. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** Lets what the last step started end: posted work, a callback that changes nothing visible. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        assertTrue(idleUntil(() -> System.currentTimeMillis() > end));
    }

    /** Runs the main looper and its clock until done, failing after 15 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Whether a download broadcast told that all the images are in. */
    public static boolean reached100(String magazineId) {
        for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (magazineId.equals(intent.getStringExtra("MAGAZINE_ID")) && intent.getFloatExtra("PERCENT", 0) >= 100) {
                return true;
            }
        }
        return false;
    }

    /** A tap, and the wait that tells it from a double tap. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Opens the reader's round menu and taps its item (0 grid, 1 share, 2 download, the order of their tags). */
    public static void readerMenu(Activity reader, int item) {
        View menu = reader.findViewById(R.id.radial_menu);
        float radius = menu.getResources().getDimension(R.dimen.menu_radius);
        float padding = menu.getResources().getDimension(R.dimen.menu_padding);
        float x = menu.getWidth() / 2f;
        float y = menu.getHeight() - padding - radius;
        tap(menu, x, y);
        double angle = Math.toRadians(160 - 70.0 * item);
        tap(menu, x + (float) Math.cos(angle) * (2 * radius + padding), y - (float) Math.sin(angle) * (2 * radius + padding));
    }

    /** The visible views of the type in the view and below it. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (type.isInstance(view)) {
                out.add(type.cast(view));
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The texts of the visible TextViews in the view and below it. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (TextView text : views(view, TextView.class)) {
            out.add(text.getText().toString());
        }
        return out;
    }

    /** The texts of the latest dialog while it shows, else none. */
    public static List<String> latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? Collections.emptyList()
                : texts(dialog.getWindow().getDecorView());
    }
}
