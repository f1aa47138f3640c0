package com.jaltetix.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The menu behind the content: a drag or toggle opens it, a tap on the content closes it, disabled it stays shut. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

    private final SlidingMenu mMenu = new SlidingMenu(RuntimeEnvironment.getApplication());
    private final View mBehind = new FrameLayout(RuntimeEnvironment.getApplication());
    private final View mContent = new FrameLayout(RuntimeEnvironment.getApplication());
    private int mOpened;

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 300, 0);
        mMenu.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(float... xs) {
        touch(MotionEvent.ACTION_DOWN, xs[0]);
        for (float x : xs) {
            touch(MotionEvent.ACTION_MOVE, x);
        }
        touch(MotionEvent.ACTION_UP, xs[xs.length - 1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void assertShut(boolean shut) {
        assertEquals(!shut, mMenu.isMenuShowing());
        // open, the content leaves a 64dp strip of itself (density 1 here) beside the menu
        assertEquals(shut ? 0f : 480 - 64, mContent.getTranslationX(), 0.5f);
        assertEquals(shut ? View.INVISIBLE : View.VISIBLE, mBehind.getVisibility());
    }

    @Test
    public void opensClosesAndStaysShutWhileDisabled() {
        mContent.setClickable(true);  // takes the touches the menu does not intercept
        mMenu.setMenu(mBehind);
        mMenu.setContent(mContent);
        mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mMenu.setOnOpenListener(() -> mOpened++);
        mMenu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mMenu.layout(0, 0, 480, 800);
        assertShut(true);

        drag(300, 200, 100);          // not from the edge: no slide
        assertShut(true);
        drag(10, 60, 200, 300);       // from the edge, past half way
        assertShut(false);
        drag(450, 450);               // a tap on the content's strip
        assertShut(true);
        mMenu.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShut(false);
        mMenu.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShut(true);
        assertEquals(2, mOpened);

        mMenu.setSlidingEnabled(false);
        mMenu.toggle();
        drag(10, 60, 200, 300);
        mMenu.showMenu(false);
        assertShut(true);
        mMenu.setSlidingEnabled(true);
        mMenu.showMenu(false);
        assertShut(false);
        assertEquals(3, mOpened);
    }
}
