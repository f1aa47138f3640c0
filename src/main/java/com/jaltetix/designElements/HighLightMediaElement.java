/*
 * Media element that lays a colored overlay view over itself and pulses it when the element
 * becomes visible. The alpha rises from 0.002 to 0.7 and falls back, each half taking
 * getHighLightDuration, after a 400 ms start delay. Clicks are routed to the subclass through
 * onHighLightMediaClick. Subclasses can change the pulse length or turn the pulse off through the
 * two overridable hooks.
 */
package com.jaltetix.designElements;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.jaltetix.R;
import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;

public abstract class HighLightMediaElement extends MediaElement {

    private static final long HIGH_LIGHT_DURATION = 500;
    private static final long HIGH_LIGHT_DELAY = 400;
    private static final float START_ALPHA = 0.002f;
    private static final float END_ALPHA = 0.7f;

    protected String mLink;
    private AnimatorSet mAnimatorSet;

    public HighLightMediaElement(Context context) {
        super(context);
    }

    public HighLightMediaElement(@NonNull Context context, @NonNull ActiveDataParent activeData, @NonNull SizeDetailBox sizeDetailBox) {
        super(context, activeData, sizeDetailBox);
        mLink = activeData.getLink();
        View view = new View(context);
        view.setBackgroundColor(getResources().getColor(R.color.hotspot_highlight_color));
        view.setAlpha(START_ALPHA);
        addView(view);
        createAnimatorSet(view);
    }

    private void createAnimatorSet(View view) {
        // This is a virtual call made from the constructor, so a subclass override runs before
        // that subclass's own fields are initialized.
        long duration = getHighLightDuration();

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", START_ALPHA, END_ALPHA);
        fadeIn.setDuration(duration);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", END_ALPHA, START_ALPHA);
        fadeOut.setDuration(duration);

        mAnimatorSet = new AnimatorSet();
        // fadeOut plays after fadeIn. With the defaults, one pulse ends 400 + 500 + 500 = 1400 ms
        // after start.
        mAnimatorSet.play(fadeOut).after(fadeIn);
        mAnimatorSet.setStartDelay(HIGH_LIGHT_DELAY);
    }

    @Override
    protected void onChangeElementVisibilityState(boolean fromIsVisible, boolean toIsVisible) {
        // Only a change to visible starts the pulse. isStarted is true during the delay and while
        // the pulse runs, so a new visibility change does not restart it; after the pulse ends,
        // the next change to visible runs it again.
        if (isAnimateActionEnable() && toIsVisible && !mAnimatorSet.isStarted()) {
            animateActiveLayer();
        }
    }

    protected boolean isAnimateActionEnable() {
        return true;
    }

    private void animateActiveLayer() {
        mAnimatorSet.start();
    }

    @Override
    public final void clickEvent(final int x, final int y) {
        onHighLightMediaClick(x, y);
    }

    protected abstract void onHighLightMediaClick(int x, int y);

    protected long getHighLightDuration() {
        return HIGH_LIGHT_DURATION;
    }
}
