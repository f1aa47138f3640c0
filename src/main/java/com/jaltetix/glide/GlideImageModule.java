/*
 * Plugs GlideImage models into Glide: Glide calls registerComponents at setup, and from then on a
 * GlideImage request is fetched as an InputStream by the loader the factory builds.
 */
package com.jaltetix.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.jaltetix.contentLoader.GlideImageLoader;
import com.jaltetix.glide.models.GlideImage;

import java.io.InputStream;

/**
 * Registers the GlideImage loader with Glide; declared as a GlideModule in the manifest.
 */
public class GlideImageModule implements GlideModule {

    /**
     * Leaves Glide's default settings unchanged.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideImage.class, InputStream.class, new GlideImageLoader.Factory());
    }
}
