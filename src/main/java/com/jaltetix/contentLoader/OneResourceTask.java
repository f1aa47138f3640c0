/*
 * Downloads one resource URL and reports the outcome to a Handler as a Message whose what is one
 * of MagazineItemTask's status keys. run() first settles empty URLs and resources the cache
 * manager already holds, then streams an HTTP 200 body into a temporary file, decodes it to a
 * Bitmap and re-encodes it through codec before sending it. pause() only sets a flag; resume()
 * clears it under mPauseLock and signals mMutex, the same lock and condition the read loop waits
 * on between chunks. downloadImgSynchronous is a separate blocking path that returns the bitmap
 * directly instead of messaging.
 */
package com.jaltetix.contentLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jaltetix.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class OneResourceTask implements Runnable{
    /**
     * Bundle key under which run() stores mHash; MagazineItemTask reads it on
     * KEY_COMPLETE_WITH_RESOURCE to build the cache entry for the bitmap.
     */
    static final String KEY_HASH = "hash";
    /**
     * Bundle key for the error text, which is either the HTTP status code as a string or the
     * exception's message.
     */
    static final String KEY_ERROR_MSG = "ERROR_MSG";
    private static final String KEY_URL = "url";
    /**
     * getFormatByUrl matches this anywhere in the lowercased URL path, not only as an extension,
     * so "/png/photo.jpg" is re-encoded as PNG.
     */
    private static final String PNG = "png";

    /**
     * volatile so a pause() from another thread reaches the read loop without taking the lock;
     * resume() still writes it under mPauseLock so no wake-up is lost.
     */
    private volatile boolean isPaused;

    private String mUrl;
    /**
     * Computed lazily in run() as the MD5 hex string of the URL via KeyGenerator, unless set
     * beforehand; null if hashing threw.
     */
    String mHash;
    private String mMagId;
    /**
     * Target of every status message; it must be set by the three-argument constructor or by
     * startCall before run(), because sendMsg calls it unconditionally.
     */
    private Handler mHandler;

    private final int BUFFER_SIZE = 1024 * 8;
    private ReentrantLock mPauseLock = new ReentrantLock();
    private Condition mMutex = mPauseLock.newCondition();

    /**
     * True by default, so run() reports KEY_EXISTS for resources already in the cache; only
     * startCall turns it off.
     */
    private boolean isNeedCheckInCache = true;

    /**
     * Leaves mMagId and mHandler null, so run() needs startCall to supply a handler first;
     * downloadImgSynchronous needs neither.
     */
    OneResourceTask(String url){
        mUrl = url;
    }

    OneResourceTask(String magId, String url, Handler handler){
        mMagId = magId;
        mUrl = url;
        mHandler = handler;
    }

    /**
     * Pauses current tasks if will be stopped execution.
     */
    void pause() {
        isPaused = true;
    }

    /**
     * Resumes execution of current tasks
     */
    void resume() {
        mPauseLock.lock();
        try {
            isPaused = false;
            mMutex.signalAll();
        } finally {
            mPauseLock.unlock();
        }
    }

    /**
     * Both fields are written before the thread, if any, is started, so anything that thread runs
     * sees the new handler and the disabled cache check.
     */
    void startCall(Handler handler, Thread thread){
        mHandler = handler;
        isNeedCheckInCache = false;
        if (thread != null){
            thread.start();
        }
    }

    /**
     * Downloads magazine resource from certain url.
     */
    @Override
    public void run() {
        // An empty or null URL still sends KEY_COMPLETE, so the receiver's progress count advances
        // for it.
        if (TextUtils.isEmpty(mUrl)) {
            sendMsg(MagazineItemTask.KEY_COMPLETE, null, null);
            return;
        }

        if (mHash == null){
            mHash = KeyGenerator.getHashForDownloader(mUrl);
        }

        if (isNeedCheckInCache && ContentLoader.getInstance().mCacheManager.checkExistsResource(mMagId, mHash)) {
            sendMsg(MagazineItemTask.KEY_EXISTS, null, null);
            return;
        }
        // The URL and hash travel with every later message, including errors and the 404 case.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, mUrl);
        bundle.putString(KEY_HASH, mHash);

        HttpURLConnection connection = null;
        try {
            URL url = new URL(mUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            int responseCode = connection.getResponseCode();
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    //http status "OK"
                    InputStream inputStream = connection.getInputStream();
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int count;
                    // The whole body is written to a temporary file first and decoded only after
                    // the read loop ends.
                    File tmpFile = File.createTempFile("tmp","");
                    tmpFile.deleteOnExit();
                    OutputStream outStream = new FileOutputStream(tmpFile);

                    //waits while download is paused
                    while ((count = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, count);

                        // Pause takes effect only between 8 KB chunks. The flag is tested under the
                        // lock resume() signals with, so no wake-up is missed; an interrupt while
                        // waiting just checks the flag again.
                        mPauseLock.lock();
                        try {
                            while (isPaused) {
                                try {
                                    mMutex.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } finally {
                            mPauseLock.unlock();
                        }
                    }

                    InputStream fileStream = new FileInputStream(tmpFile);
                    final Bitmap bitmap = BitmapFactory.decodeStream(fileStream);
                    fileStream.close();
                    // An undecodable body while offline becomes an IOException, which the catch
                    // below reports as KEY_ERROR with this message.
                    if (bitmap == null && !NetworkUtils.isConnected()){
                        throw new IOException("Download is Failed with no connection!");
                    }

                    //retries deleting until it succeeds
                    boolean isDeleteSuccess = false;
                    while (!isDeleteSuccess) {
                        isDeleteSuccess = tmpFile.delete();
                    }
                    outStream.close();

                    // codec re-encodes at quality 100 in PNG or JPEG, chosen from the URL path;
                    // the bitmap goes in obj and the hash in the bundle.
                    sendMsg(MagazineItemTask.KEY_COMPLETE_WITH_RESOURCE, codec(bitmap, getFormatByUrl(url)), bundle);
                    break;
                // A 404 counts as completed without a resource, so a missing file still advances
                // progress.
                case HttpURLConnection.HTTP_NOT_FOUND:
                    // resource does not exists
                    sendMsg(MagazineItemTask.KEY_COMPLETE, null, bundle);
                    break;
                // Any other status, for example 500, sends KEY_ERROR with "500" and this task as
                // obj, so the receiver can queue the same task again.
                default:
                    bundle.putString(KEY_ERROR_MSG, String.valueOf(responseCode));
                    sendMsg(MagazineItemTask.KEY_ERROR, this, bundle);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle.putString(KEY_ERROR_MSG, e.getMessage());
            sendMsg(MagazineItemTask.KEY_ERROR, this, bundle);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    //sends downloading status
    private void sendMsg(int key, Object obj, Bundle bundle) {
        // Clears the pause flag before reporting, so a paused task that ends here leaves no stale
        // flag if this object is run again.
        isPaused = false;
        Message message = new Message();
        message.what = key;
        message.setData(bundle);
        message.obj = obj;
        // sendMessage returns false when the Handler's Looper is quitting; this loop keeps trying
        // until the message is accepted.
        while (!mHandler.sendMessage(message)) {
            //retry sending
        }
    }

    /**
     * Blocks the calling thread. No cache check and no messages. Returns null on a non-200 status,
     * a body that is not an image or an IOException.
     */
    Bitmap downloadImgSynchronous() {
        Bitmap bitmap = null;
        try {
            URL requestUrl = new URL(mUrl);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.connect();
            // Any status other than 200 leaves bitmap null; no message is sent on this path.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    bitmap = codec(bitmap, getFormatByUrl(requestUrl));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //codes result image
    private synchronized Bitmap codec(Bitmap sourceBmp, Bitmap.CompressFormat format) {
        // Compresses at quality 100 into memory and decodes the bytes back, so the returned Bitmap
        // is a new object that went through the chosen format.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        sourceBmp.compress(format, 100, os);
        byte[] array = os.toByteArray();
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }

    private Bitmap.CompressFormat getFormatByUrl(URL url){
        if (url.getPath().toLowerCase().contains(PNG)) {
            return Bitmap.CompressFormat.PNG;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }
}
