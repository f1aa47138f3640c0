package com.jaltetix.data.magazinedata.activedata;

/**
 * One entry of the Vimeo video API answer (GET vimeo.com/api/v2/video/{id}.json), a JSON array
 * of objects. Only the large thumbnail is read: [{"thumbnail_large": "https://..."}].
 */
public class VimeoVideoMetaData {

    private String thumbnail_large;

    public String getThumbnailLarge() {
        return thumbnail_large;
    }
}
