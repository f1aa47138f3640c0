/*
 * Checks that a two-finger pinch on ZoomPanLayout keeps its scale inside the bounds its size and
 * layout give, and that its zoom listener hears one begin and one end per pinch. The test sets the
 * content size and lays the view out. It then drives each pinch as a stream of synthetic touch
 * events built by event and fed through pinch, and records listener calls as strings to compare in
 * order.
 */
package com.jaltetix.reader.tileView;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jaltetix.reader.tileView.widgets.ZoomPanLayout;
import com.jaltetix.reader.tileView.widgets.ZoomPanLayout.ZoomPanListener.Origination;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pinch zoom of the page view: clamped to its scale bounds, heard from begin to end. */
@RunWith(RobolectricTestRunner.class)
public class ZoomPanLayoutTest {

    /**
     * Builds a finger event with one pointer per x,y pair, with ids 0 up to count-1; an odd
     * trailing value is dropped by the halving. Down time and event time are both the current
     * uptime.
     */
    static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Exact measure specs force the view to the given pixel size before it is laid out at the
     * origin, so the view has the size the test's scale bounds depend on.
     */
    static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Spreads two fingers horizontally about (200, 200), each span being the distance between
     * them: a span of 200 puts them at x 100 and 300. The second finger goes down at the first
     * span, the moves step through every span in order, and both fingers lift at the last span.
     */
    private static void pinch(View view, float... spans) {
        // Or-ing index 1, shifted into the action, marks the second pointer going down, as Android
        // encodes pointer actions.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200 - spans[0] / 2, 200));
        view.dispatchTouchEvent(event(second, 200 - spans[0] / 2, 200, 200 + spans[0] / 2, 200));
        for (float span : spans) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200 - span / 2, 200, 200 + span / 2, 200));
        }
        float last = spans[spans.length - 1];
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                200 - last / 2, 200, 200 + last / 2, 200));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 200 - last / 2, 200));
    }

    @Test
    public void pinchStaysWithinScaleBoundsAndIsHeardFromBeginToEnd() {
        ZoomPanLayout layout = new ZoomPanLayout(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        layout.addZoomPanListener(new ZoomPanLayout.SimpleZoomPanListener() {
            @Override
            public void onZoomBegin(float scale, Origination origin) {
                heard.add("begin " + scale + " " + origin);
            }

            @Override
            public void onZoomEnd(float scale, Origination origin) {
                heard.add("end " + scale + " " + origin);
            }
        });
        layout.setSize(1000, 800);
        // The assertion expects the first pinch to begin at 0.5, so this zero is held at the
        // minimum once the view is laid out.
        layout.setScale(0);
        // FILL: the content must cover 400 x 400, so the minimum scale is 0.5; the maximum is 1
        layout(layout, 400, 400);

        // The spread grows sixfold from 200 to 1200, past what the maximum allows, so this pinch
        // is expected to end at 1.0. The second pinch shrinks sixfold back and is expected to end
        // at the minimum 0.5.
        pinch(layout, 200, 300, 400, 1200);
        pinch(layout, 1200, 1000, 200);

        // Order matters: each pinch reports exactly one begin and one end, both with the PINCH
        // origin.
        assertEquals(Arrays.asList("begin 0.5 PINCH", "end 1.0 PINCH", "begin 1.0 PINCH", "end 0.5 PINCH"), heard);
    }
}
