package com.jaltetix.activity;

import static com.jaltetix.StubServerRule.idleUntil;
import static com.jaltetix.StubServerRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltetix.R;
import com.jaltetix.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The app starts as a device starts it and fills its first screen with the server's featured issues. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    @Rule
    public final StubServerRule mServer = new StubServerRule();

    /** Starts the launcher activity and idles until the screen shows the given text (10 s at most). */
    private static View start(String awaited) throws InterruptedException {
        View root = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get()
                .getWindow().getDecorView();
        idleUntil(() -> texts(root).contains(awaited));
        return root;
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-port")
    public void phoneListsTheFeaturedIssues() throws Exception {
        View root = start("Archidom Spring");
        assertTrue(texts(root).containsAll(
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
