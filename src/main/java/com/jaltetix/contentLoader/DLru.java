package com.jaltetix.contentLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.jaltetix.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The disk cache of one magazine: the folder named by its id in getRootFolder(), kept as a disk LRU cache (a journal and one "key.0" image file per entry). Every DLru of one
 * folder shares one open cache, so the reader, the prefetch and the download service can use it
 * at the same time.
 */
public class DLru {

    private static final long MAX_SIZE = 1024L * 1024 * 1024;
    private static final Map<File, DiskLruCache> OPEN_CACHES = new HashMap<>();

    private final File mFolder;

    public DLru(String magazineId) {
        mFolder = new File(getRootFolder(), magazineId);
    }

    /** The folder of every magazine's cache, under ContentLoader.getCachePath(). */
    public static File getRootFolder() {
        return new File(ContentLoader.getCachePath(), "magazines");
    }

    /** The shared cache of this folder, opened again after a delete. */
    private DiskLruCache cache() throws IOException {
        synchronized (OPEN_CACHES) {
            DiskLruCache cache = OPEN_CACHES.get(mFolder);
            if (cache == null || cache.isClosed()) {
                cache = DiskLruCache.open(mFolder, 1, 1, MAX_SIZE);
                OPEN_CACHES.put(mFolder, cache);
            }
            return cache;
        }
    }

    boolean checkCacheIsValid() {
        try {
            cache();
            return true;
        } catch (IOException e) {
            LogUtils.e("Cache " + mFolder + " cannot be opened: " + e);
            return false;
        }
    }

    public File getCacheFolder() {
        return mFolder;
    }

    boolean containsKey(String key) {
        return getFilePath(key) != null;
    }

    /** The absolute path of the image file, or null when it is not cached. */
    public String getFilePath(String key) {
        synchronized (OPEN_CACHES) {
            try {
                DiskLruCache.Value value = cache().get(key);
                return value == null ? null : value.getFile(0).getAbsolutePath();
            } catch (IOException e) {
                LogUtils.e("Cache read failed: " + e);
                return null;
            }
        }
    }

    Bitmap getBitmap(String key) {
        String path = getFilePath(key);
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    void put(String key, Bitmap bitmap) {
        putAndReturnPath(key, bitmap);
    }

    /**
     * Writes the image and returns its path; null when it could not be written. Reads, writes and
     * delete hold OPEN_CACHES: a delete closes the cache, which must not happen inside an edit.
     */
    public String putAndReturnPath(String key, Bitmap bitmap) {
        synchronized (OPEN_CACHES) {
            DiskLruCache.Editor editor = null;
            try {
                editor = cache().edit(key);
                // null while another thread writes the same key
                if (editor != null) {
                    try (OutputStream out = new FileOutputStream(editor.getFile(0))) {
                        bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    editor.commit();
                }
            } catch (IOException e) {
                LogUtils.e("Cache write failed: " + e);
            } finally {
                if (editor != null) {
                    editor.abortUnlessCommitted();
                }
            }
            return getFilePath(key);
        }
    }

    /** Deletes every image of this magazine; the next use starts an empty cache. */
    public void delete() {
        synchronized (OPEN_CACHES) {
            try {
                cache().delete();
            } catch (IOException e) {
                LogUtils.e("Cache delete failed: " + e);
            }
        }
    }
}
