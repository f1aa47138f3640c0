package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.jaltetix.activity.FragmentChangeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app (its Application and launcher activity from the manifest) under
 * Robolectric against a running stub server, prints the visible screen and writes a PNG.
 * Arguments: server origin, "phone" or "tablet", PNG file (default target/start-phone.png or target/start-tablet.png).
 */
public class Start {

    public static void main(String[] args) {
        // At least one argument is needed, or this throws; the origin is handed on only through
        // this property.
        System.setProperty("jaltetix.server", args[0]);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Any second argument other than tablet, or none at all, means phone.
        boolean tablet = args.length > 1 && args[1].equals("tablet");
        // The test runs inside JUnitCore, so the output path reaches it only as a property: with
        // the arguments origin and tablet it is target/start-tablet.png.
        System.setProperty("start.png", args.length > 2 ? args[2] : tablet ? "target/start-tablet.png" : "target/start-phone.png");
        Result result = new JUnitCore().run(tablet ? Tablet.class : Phone.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        // Exit status 1 on any failure lets a caller tell a failed start from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Portrait 411 x 731 dp at xxhdpi, which is three pixels per dp, so the screen is 1233 pixels
     * wide.
     */
    @Config(qualifiers = "w411dp-h731dp-port-xxhdpi")
    public static class Phone extends Run {
    }

    /**
     * Landscape 1280 x 800 dp at mdpi, which is one pixel per dp.
     */
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
    public static class Tablet extends Run {
    }

    /**
     * Native graphics mode makes draw paint real pixels, which the PNG needs.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public abstract static class Run {

        @Test
        public void start() throws Exception {
            // Play's billing service, as a device has it
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", "InAppBillingService"),
                    Robolectric.setupService(InAppBillingService.class).onBind(bind));
            // setup runs the activity through create, start, resume and visible, so the decor view
            // is laid out and has a size for the bitmap.
            FragmentChangeActivity activity = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            // network calls and image loads end on the main looper: idle until the screen stays
            // the same for two seconds (at most 30)
            Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(png);
            String screen = "";
            // Both clocks start now. The loop stops after 30 s in all, or once 2 s pass with no
            // change, so a screen that last changes at 5 s ends the loop near 7 s.
            long deadline = System.currentTimeMillis() + 30000, stableSince = System.currentTimeMillis();
            while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - stableSince < 2000) {
                Thread.sleep(100);
                root.draw(canvas); // a frame, as a device draws them: fades start
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // clock with it: fades end
                // Stability is judged on the text dump, so pixel changes that leave the text the
                // same do not reset the timer.
                String now = dump(root, 0, new StringBuilder()).toString();
                if (!now.equals(screen)) {
                    screen = now;
                    stableSince = System.currentTimeMillis();
                }
            }
            System.out.print(screen);
            // A last frame is drawn after the final idle so the PNG matches the printed screen.
            root.draw(canvas);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only dialogs still showing are dumped, one level in, and drawn.
                if (dialog.isShowing()) {
                    View window = dialog.getWindow().getDecorView();
                    System.out.print("Dialog:\n" + dump(window, 1, new StringBuilder()));
                    // Each dialog dims everything drawn so far, then its window is painted
                    // centred: a 1000 px wide window on a 1233 px frame starts 116.5 px in.
                    canvas.drawARGB(0x99, 0, 0, 0);
                    // save and restore undo the shift, so the next dialog is centred from the
                    // origin.
                    canvas.save();
                    canvas.translate((png.getWidth() - window.getWidth()) / 2f, (png.getHeight() - window.getHeight()) / 2f);
                    window.draw(canvas);
                    canvas.restore();
                }
            }
            // The folder must already exist, as FileOutputStream does not create it; the stream is
            // closed even if compressing fails.
            try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png"))) {
                png.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + System.getProperty("start.png"));
        }

        /** Each visible view: class, id name, size in px, text or picture, indented by depth. */
        private static StringBuilder dump(View view, int depth, StringBuilder out) {
            // Gone and invisible views are skipped along with all their children.
            if (view.getVisibility() != View.VISIBLE) {
                return out;
            }
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                // An id without a resource entry makes the lookup throw, so the numeric id is
                // shown instead.
                try {
                    out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException unnamed) {
                    out.append(" #").append(view.getId());
                }
            }
            // The size is the laid-out size in pixels, not dp.
            out.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                // Only the drawable's class is named, not what it shows.
                out.append(" [").append(((ImageView) view).getDrawable().getClass().getSimpleName()).append(']');
            }
            out.append('\n');
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // Children are indented one level deeper, in child order.
                    dump(((ViewGroup) view).getChildAt(i), depth + 1, out);
                }
            }
            return out;
        }
    }
}
