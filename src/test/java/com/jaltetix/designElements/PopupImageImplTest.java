/*
 * Opens the image popup activity with an "imageUrl" extra pointing at a cover image on the test
 * rule's server, waits for the image view to get a drawable, and checks the drawable keeps the
 * cover's 3:4 shape.
 */
package com.jaltetix.designElements;

import static com.jaltetix.StubServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltetix.R;
import com.jaltetix.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image popup shows the image at the URL of its "imageUrl" extra. */
@RunWith(RobolectricTestRunner.class)
public class PopupImageImplTest {

    @Rule
    public final StubServerRule mServer = new StubServerRule();

    @Test
    public void showsTheImageAtTheGivenUrl() throws Exception {
        // a 300 x 400 cover of issue 101
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupImageImpl.class)
                .putExtra("imageUrl", mServer.getOrigin() + "/covers/101_300.png");
        PopupImageImpl popup = Robolectric.buildActivity(PopupImageImpl.class, intent).setup().get();
        ImageView image = (ImageView) ((ViewGroup) popup.findViewById(R.id.popup_content)).getChildAt(0);
        // The wait's result is not checked here; the assertNotNull below fails if no image
        // arrived.
        idleUntil(() -> image.getDrawable() != null);
        Drawable drawable = image.getDrawable();
        assertNotNull(drawable);
        // fitted to the view, the image keeps its 3:4 shape
        assertEquals(0.75, (double) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), 0.01);
    }
}
