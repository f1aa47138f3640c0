package com.jaltetix.designElements.media;

import com.jaltetix.data.magazinedata.activedata.ActiveDataUrl;

/**
 * Common view of an audio item (SoundData, SoundCloudData) for the players and the metadata
 * extractor. Implementations are ActiveDataParent subclasses: the players cast to it.
 */
public interface AudioElement {

    ActiveDataUrl getActiveDataUrl();

    String getArtist();

    void setArtist(String artist);

    String getTitle();

    void setTitle(String title);

    String getStreamUrl();

    void setStreamUrl(String streamUrl);
}
