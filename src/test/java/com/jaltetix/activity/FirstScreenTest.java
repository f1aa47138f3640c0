package com.jaltetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetix.R;
import com.jaltetix.manager.apiconnectionmanager.retrofit.JCSIPApi;
import com.jaltetix.utils.ServerSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The app starts as a device starts it and fills its first screen with the server's featured issues. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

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

    private static void resetJcsipClient() throws Exception {
        Field endpoints = JCSIPApi.class.getDeclaredField("jcsipEndpoints");
        endpoints.setAccessible(true);
        endpoints.set(null, null);
    }

    /** Starts the launcher activity and idles until the screen shows the given text (10 s at most). */
    private static View start(String awaited) throws InterruptedException {
        View root = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get()
                .getWindow().getDecorView();
        long deadline = System.currentTimeMillis() + 10000;
        while (!texts(root, new ArrayList<>()).contains(awaited) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return root;
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-port")
    public void phoneListsTheFeaturedIssues() throws Exception {
        View root = start("Archidom Spring");
        assertTrue(texts(root, new ArrayList<>()).containsAll(
                Arrays.asList("Featured", "Archidom Summer", "Interiors Panorama", "Archidom Spring")));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletShowsTheFirstFeaturedIssueOverTheStrip() throws Exception {
        View root = start("Archidom Summer");
        assertEquals("Archidom Summer", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Courtyards and shade: six houses built for the heat.",
                ((TextView) root.findViewById(R.id.tv_description)).getText().toString());
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.rv_featured)).getAdapter().getItemCount());
    }
}
