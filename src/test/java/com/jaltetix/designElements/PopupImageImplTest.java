package com.jaltetix.designElements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltetix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The image popup shows the image at the URL of its "imageUrl" extra. */
@RunWith(RobolectricTestRunner.class)
public class PopupImageImplTest {

    @Test
    public void showsTheImageAtTheGivenUrl() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            // a 300 x 400 cover of issue 101
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupImageImpl.class)
                    .putExtra("imageUrl", server.getOrigin() + "/covers/101_300.png");
            PopupImageImpl popup = Robolectric.buildActivity(PopupImageImpl.class, intent).setup().get();
            ImageView image = (ImageView) ((ViewGroup) popup.findViewById(R.id.popup_content)).getChildAt(0);
            long deadline = System.currentTimeMillis() + 10000;
            while (image.getDrawable() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            Drawable drawable = image.getDrawable();
            assertNotNull(drawable);
            // fitted to the view, the image keeps its 3:4 shape
            assertEquals(0.75, (double) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), 0.01);
        } finally {
            server.stop();
        }
    }
}
