/*
 * with() starts a Composer that keeps the settings. capture() binds it to a source bitmap in a
 * BitmapComposer, which reads those settings only when get() runs, so later changes to the same
 * Composer still apply. get() does all the work on the calling thread. bmpInto either calls get()
 * directly or, after async(), hands it to one shared single-thread executor and posts the result
 * to the main looper. All blurring goes through boxBlur on one int array of the shrunk bitmap.
 */
package com.jaltetix.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.ImageView;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Blurs a bitmap into a new one: scaled down by the sampling factor, blurred over the radius
 * (three box passes each way, close to a Gaussian) and tinted with the colour on top.
 * {@code Blurry.with(context).radius(25).sampling(1).color(tint).capture(bitmap).get()}, or
 * {@code .async()...bmpInto(imageView)} to blur off the main thread.
 */
public final class Blurry {

    /**
     * One background thread serves every async blur, so they run one after another in submit
     * order.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private Blurry() {
    }

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static final class Composer {
        private final Handler mMainHandler;
        /**
         * The defaults are radius 25 and sampling 1, which is full size. The colour starts at 0,
         * and drawn on top it changes nothing.
         */
        private int mRadius = 25;
        private int mSampling = 1;
        private int mColor;
        private boolean mAsync;

        private Composer(Context context) {
            // Kept so that async results are set on the view from the main thread.
            mMainHandler = new Handler(context.getMainLooper());
        }

        public Composer radius(int radius) {
            mRadius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            mSampling = sampling;
            return this;
        }

        public Composer color(int color) {
            mColor = color;
            return this;
        }

        public Composer async() {
            mAsync = true;
            return this;
        }

        public BitmapComposer capture(Bitmap bitmap) {
            return new BitmapComposer(this, bitmap);
        }
    }

    public static final class BitmapComposer {
        private final Composer mComposer;
        private final Bitmap mSource;

        private BitmapComposer(Composer composer, Bitmap source) {
            mComposer = composer;
            mSource = source;
        }

        /** The blurred bitmap, made on this thread. */
        public Bitmap get() {
            // Sampling below 1 counts as 1, and each side keeps at least one pixel. For example, a
            // 100x40 source at sampling 8 gives 12x5.
            int sampling = Math.max(1, mComposer.mSampling);
            int width = Math.max(1, mSource.getWidth() / sampling);
            int height = Math.max(1, mSource.getHeight() / sampling);
            Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(blurred);
            // The source is drawn shrunk into the new bitmap; the filter flag smooths the
            // downscale.
            canvas.scale(1f / sampling, 1f / sampling);
            canvas.drawBitmap(mSource, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
            int[] pixels = new int[width * height];
            blurred.getPixels(pixels, 0, width, 0, 0, width, height);
            // Each of the three passes blurs rows, then columns, with a box a third of the radius.
            // Radius 25 gives 8 pixels each side, a window 17 wide. A radius under 3 gives 0 and
            // leaves the pixels unblurred.
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, width, height, mComposer.mRadius / 3, true);
                boxBlur(pixels, width, height, mComposer.mRadius / 3, false);
            }
            blurred.setPixels(pixels, 0, width, 0, 0, width, height);
            // The scale is undone so the tint covers the whole bitmap.
            canvas.setMatrix(null);
            canvas.drawColor(mComposer.mColor);
            return blurred;
        }

        /** Sets the blurred bitmap into the view: made off the main thread after {@code async()}. */
        public void bmpInto(final ImageView target) {
            if (!mComposer.mAsync) {
                target.setImageBitmap(get());
                return;
            }
            EXECUTOR.execute(() -> {
                final Bitmap blurred = get();
                mComposer.mMainHandler.post(() -> target.setImageBitmap(blurred));
            });
        }
    }

    /** One box blur over the rows (or the columns) of the pixels, alpha kept. */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean rows) {
        if (radius < 1) {
            return;
        }
        int lines = rows ? height : width;
        int length = rows ? width : height;
        // Rows run along the array with stride 1. Columns step by width, starting at column l.
        int stride = rows ? 1 : width;
        // Each line is copied first, so the sums read unblurred values while results are written
        // back in place.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int first = rows ? l * width : l;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[first + i * stride];
            }
            int r = 0, g = 0, b = 0;
            // The starting sum for pixel 0, with indices past either end clamped to the edge
            // pixel.
            for (int i = -radius; i <= radius; i++) {
                int p = line[Math.min(length - 1, Math.max(0, i))];
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            int window = 2 * radius + 1;
            for (int i = 0; i < length; i++) {
                // Writes the window average with the pixel's own alpha, then slides the window one
                // step: drop the leftmost pixel, add the next one, both clamped. With radius 1 on
                // blue values 0, 30, 60 the sums are 30, 90, 150, giving 10, 30, 50.
                pixels[first + i * stride] = (line[i] & 0xFF000000) | (r / window) << 16 | (g / window) << 8 | b / window;
                int out = line[Math.max(0, i - radius)];
                int in = line[Math.min(length - 1, i + radius + 1)];
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }
}
