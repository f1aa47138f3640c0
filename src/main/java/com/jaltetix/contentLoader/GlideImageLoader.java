/*
 * Serves Glide a stream for each GlideImage from the magazine's DLru disk cache, stored under the
 * model's sub dir and keyed by a hash of the image URL. On a miss, loadData downloads the bitmap
 * on Glide's worker thread, writes it into the cache and opens the written file, so a later
 * request for the same key reads it from disk. Factory gives Glide a new loader on each build.
 */
package com.jaltetix.contentLoader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.jaltetix.glide.models.GlideImage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Glide's loader for GlideImage: the image comes from the magazine's disk cache (the same entry
 * the reader asks ContentLoader for), downloaded and stored there first when it is missing.
 */
public class GlideImageLoader implements StreamModelLoader<GlideImage> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final GlideImage model, int width, int height) {
        return new DataFetcher<InputStream>() {
            private InputStream mStream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                String key = KeyGenerator.getHashForCacheManager(model.getImageUrl());
                DLru cache = new DLru(model.getSubDir());
                String path = cache.getFilePath(key);
                // A null path covers both a failed download and a failed cache write, and either
                // one ends in an IOException, which Glide reports as a failed load.
                if (path == null) {
                    Bitmap bitmap = new OneResourceTask(model.getImageUrl()).downloadImgSynchronous();
                    path = bitmap == null ? null : cache.putAndReturnPath(key, bitmap);
                    if (path == null) {
                        throw new IOException("Not loaded: " + model.getImageUrl());
                    }
                }
                // The stream stays open after this returns, and cleanup closes it once Glide has
                // read it.
                mStream = new FileInputStream(path);
                return mStream;
            }

            @Override
            public void cleanup() {
                try {
                    if (mStream != null) {
                        mStream.close();
                    }
                } catch (IOException ignored) {
                }
            }

            @Override
            public String getId() {
                // Glide 3 builds its own cache keys from this id, so two models with an equal
                // toString share cached results.
                return model.toString();
            }

            @Override
            public void cancel() {
            }
        };
    }

    public static class Factory implements ModelLoaderFactory<GlideImage, InputStream> {
        @Override
        public ModelLoader<GlideImage, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new GlideImageLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
