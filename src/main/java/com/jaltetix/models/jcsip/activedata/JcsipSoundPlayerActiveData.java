package com.jaltetix.models.jcsip.activedata;

import com.google.gson.annotations.SerializedName;

/**
 * Item of "sound_player": also "artist", "title" and "url_struct" (the sound file).
 */
public class JcsipSoundPlayerActiveData extends JcsipActiveDataUnit {
    private String artist;
    private String title;
    @SerializedName("url_struct")
    private JcsipUrlStruct urlStruct;

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public JcsipUrlStruct getUrlStruct() {
        return urlStruct;
    }
}
