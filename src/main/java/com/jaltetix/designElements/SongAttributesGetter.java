/*
 * Reads artist and title tags from an audio source on a background thread and writes them into the
 * given AudioElement. extract creates a task and starts it. onPostExecute then passes the filled
 * element, or null on any failure, to the callback on the main thread.
 */
package com.jaltetix.designElements;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.jaltetix.designElements.media.AudioElement;

import java.util.HashMap;

public class SongAttributesGetter extends AsyncTask<Void, Void, AudioElement> {

    private String mPath;
    private AudioElement mAudioElementData;
    private CallBack mCallBack;

    private SongAttributesGetter(final String path,
                                 final AudioElement audioElementData,
                                 final CallBack callBack) {
        mPath = path;
        mAudioElementData = audioElementData;
        mCallBack = callBack;
    }

    @Override
    protected AudioElement doInBackground(final Void... params) {
        MediaMetadataRetriever mr = new MediaMetadataRetriever();
        try {
            // Any exception here or during extraction skips the return below, so the callback gets
            // null.
            mr.setDataSource(mPath, new HashMap<String, String>());
            mAudioElementData.setArtist(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            mAudioElementData.setTitle(mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            return mAudioElementData;
        } catch (Exception e) {
            // metadata could not be read, report null to the callback
        } finally {
            try {
                // The retriever is released on both the success and failure paths.
                mr.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final AudioElement dto) {
        mCallBack.setAttributesEvent(dto);
    }


    public interface CallBack {
        /**
         * Attributes set to data
         *
         * @param dto
         */
        void setAttributesEvent(final AudioElement dto);
    }

    public static void extract(final String path, final AudioElement soundData, final CallBack callBack) {
        // A new task is made for each call, since an AsyncTask instance can be executed only once.
        new SongAttributesGetter(path, soundData, callBack).execute();
    }
}
