package com.jaltetix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.utils.ServerSetting;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Each test's stub server on a free port, the app pointed at it; and the helpers the tests share. */
public class StubServerRule extends ExternalResource {

    private StubServer mServer;

    @Override
    protected void before() throws Throwable {
        mServer = StubServer.start(0);
        System.setProperty(ServerSetting.PROPERTY, mServer.getOrigin());
        // JCSIPApi builds its client once; each server is a new origin
        setStatic(JCSIPApi.class, "jcsipEndpoints", null);
    }

    @Override
    protected void after() {
        System.clearProperty(ServerSetting.PROPERTY);
        setStatic(JCSIPApi.class, "jcsipEndpoints", null);
        mServer.stop();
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

    /** The texts of the visible TextViews in the view and below it. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
