/*
 * Builds a TileView with 1000x1000 content and lays it out at 300x200 using helpers from
 * ZoomPanLayoutTest. The tests check three things: which tiles the BitmapProvider is asked for at
 * a given scale and scroll, the content coordinates that processHit receives for a tap, and where
 * a scaling view and a resizable element land after zooming to 0.5. mProvider records each request
 * as "data column,row", and takeAsked collects those requests once the main looper has run.
 */
package com.jaltetix.reader.tileView;

import static com.jaltetix.reader.tileView.ZoomPanLayoutTest.event;
import static com.jaltetix.reader.tileView.ZoomPanLayoutTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jaltetix.designElements.ResizableElement;
import com.jaltetix.reader.tileView.graphics.BitmapProvider;
import com.jaltetix.reader.tileView.widgets.ScalingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The page view asks only for the visible tiles of the level its scale picks, and places taps and elements in content. */
@RunWith(RobolectricTestRunner.class)
public class TileViewTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the provider can be called off the main thread while the test reads the
     * list.
     */
    private final List<String> mAsked = Collections.synchronizedList(new ArrayList<>());
    /**
     * Answers every tile with a blank 4x4 bitmap; only the request is of interest.
     */
    private final BitmapProvider mProvider = (tile, context) -> {
        mAsked.add(tile.getData() + " " + tile.getColumn() + "," + tile.getRow());
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    };

    /**
     * Idles the main looper every 20 ms until the expected number of requests arrives or 5 seconds
     * pass. It then waits 100 ms more and idles again, so any extra requests are collected too.
     * The count assertion fails if a tile was asked for twice. The list is cleared so that the
     * next phase starts empty.
     */
    private Set<String> takeAsked(int expected) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (mAsked.size() < expected && System.currentTimeMillis() < deadline);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> asked = new HashSet<>(mAsked);
        assertEquals(mAsked.toString(), asked.size(), mAsked.size());
        mAsked.clear();
        return asked;
    }

    /**
     * The ranges are half-open, so tiles("high", 0, 3, 0, 2) gives columns 0–2 and rows 0–1: six
     * strings.
     */
    private static Set<String> tiles(String level, int columnStart, int columnEnd, int rowStart, int rowEnd) {
        Set<String> tiles = new HashSet<>();
        for (int column = columnStart; column < columnEnd; column++) {
            for (int row = rowStart; row < rowEnd; row++) {
                tiles.add(level + " " + column + "," + row);
            }
        }
        return tiles;
    }

    @Test
    public void asksOnlyForTheVisibleTilesOfTheLevelForTheScale() throws InterruptedException {
        TileView tileView = new TileView(mContext);
        tileView.setSize(1000, 1000);
        // With 100-pixel tiles at scale 1, the 300x200 viewport covers columns 0–2 and rows 0–1,
        // which are the six tiles expected below.
        tileView.addDetailLevel(1f, "high", 100, 100, 256, 256);
        tileView.addDetailLevel(0.5f, "low", 250, 250);
        List<String> levels = new ArrayList<>();
        // Each time the detail level changes, the listener records its data and layer number; at
        // the end only "low 0" is expected, so selecting "high" at the start adds no entry.
        tileView.setLevelChangeListener((detailLevel, view) -> {
            assertSame(tileView, view);
            levels.add(detailLevel.getData() + " " + detailLevel.mLayerNumber);
        });
        tileView.setBitmapProvider(mProvider);
        tileView.setScale(1);
        layout(tileView, 300, 200);
        assertEquals(tiles("high", 0, 3, 0, 2), takeAsked(6));

        // a drag by (450, 120)
        tileView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 290, 190));
        tileView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 280, 185));
        tileView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, -160, 70));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tileView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, -160, 70));
        tileView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, -160, 70));
        // After the drag, the viewport spans (450, 120) to (750, 320): columns 450/100 = 4 through
        // 7 and rows 1 through 3, giving 12 high tiles.
        assertEquals(tiles("high", 4, 8, 1, 4), takeAsked(12));

        // at 0.6 the viewport (300, 120, 600, 320) is (250, 100, 500, 267) on the 0.5 level
        tileView.setScale(0.6f);
        layout(tileView, 300, 200);
        // The 250-pixel low tiles over (250, 100, 500, 267) give column 250/250 = 1 only and rows
        // 0–1, so two tiles.
        assertEquals(tiles("low", 1, 2, 0, 2), takeAsked(2));
        assertEquals(Arrays.asList("low 0"), levels);
    }

    @Test
    public void tapReachesProcessHitInContentCoordinates() {
        int[] hit = new int[2];
        // Overrides processHit to capture the coordinates a tap is delivered with.
        TileView tileView = new TileView(mContext) {
            @Override
            protected void processHit(MotionEvent event, int x, int y) {
                hit[0] = x;
                hit[1] = y;
            }
        };
        tileView.setSize(1000, 1000);
        layout(tileView, 300, 200);
        tileView.scrollTo(200, 500);
        tileView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 30, 40));
        tileView.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 30, 40));
        // Runs the looper for 500 ms so that the tap is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // At scale 1, the scroll (200, 500) plus the tap (30, 40) gives content point (230, 540).
        assertEquals(230, hit[0]);
        assertEquals(540, hit[1]);
    }

    @Test
    public void elementsKeepTheirPlaceInContentAfterAZoom() {
        TileView tileView = new TileView(mContext);
        tileView.setSize(1000, 1000);
        layout(tileView, 300, 200);
        List<String> touches = new ArrayList<>();
        FrameLayout scaling = new FrameLayout(mContext);
        ScalingLayout.LayoutParams params = new ScalingLayout.LayoutParams(100, 100);
        params.leftMargin = 200;
        params.topMargin = 100;
        // At scale 1, this view covers (200, 100) to (300, 200); at scale 0.5 it covers (100, 50)
        // to (150, 100).
        scaling.setLayoutParams(params);
        // Records only ACTION_DOWN events, in the view's own coordinates, and claims only those.
        scaling.setOnTouchListener((v, e) -> e.getActionMasked() == MotionEvent.ACTION_DOWN
                && touches.add("scaling " + (int) e.getX() + "," + (int) e.getY()));
        tileView.addScalingViewGroup(scaling);
        ResizableElement resizable = new ResizableElement(mContext);
        // The element's 100x100 size in content at scale 1; at scale 0.5 it is laid out at 50
        // pixels wide, as the last assertion checks.
        resizable.mRealWidth = 100;
        resizable.mRealHeight = 100;
        ScalingLayout.LayoutParams resizableParams = new ScalingLayout.LayoutParams(100, 100);
        // Placed at content point (400, 200), which is (200, 100) on screen at scale 0.5.
        resizableParams.setCoordinates(400, 200);
        resizable.setLayoutParams(resizableParams);
        resizable.setOnTouchListener((v, e) -> e.getActionMasked() == MotionEvent.ACTION_DOWN
                && touches.add("resizable " + (int) e.getX() + "," + (int) e.getY()));
        tileView.addResizableMediaElement(resizable);

        tileView.setScale(0.5f);
        tileView.updateLayout();
        layout(tileView, 300, 200);
        // (250, 150) is where the scaling view would lie at scale 1; nothing is recorded there, so
        // after the zoom it is no longer in that place.
        tileView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 250, 150));
        // Cancelling ends each gesture so that the next ACTION_DOWN starts a new one.
        tileView.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, 250, 150));
        // (110, 60) lies 10 pixels inside the scaled view, and the event reaches it as (20, 20) in
        // the view's unscaled coordinates, because 10 / 0.5 = 20.
        tileView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 110, 60));
        tileView.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, 110, 60));
        // (210, 110) lies 10 pixels inside the resizable element, which is resized rather than
        // scaled, so it receives (10, 10).
        tileView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 210, 110));
        assertEquals(Arrays.asList("scaling 20,20", "resizable 10,10"), touches);
        assertEquals(50, resizable.getWidth());
    }
}
