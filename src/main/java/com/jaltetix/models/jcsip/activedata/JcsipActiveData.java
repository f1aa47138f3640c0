package com.jaltetix.models.jcsip.activedata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a page's "active_data" object: one list per kind, each optional.
 * Keys: hotspot, callback, feedback, fb_share, gallery, sound_cloud, sound_player, rating, video,
 * vimeo, youtube, subscribe, shout_box. Every item has mask, matrix and link (strings); the other
 * keys of each kind are listed on its class.
 */
public class JcsipActiveData {
    public List<JcsipHotspotActiveData> hotspot;
    public List<JcsipCallbackActiveData> callback;
    public List<JcsipFeedbackActiveData> feedback;
    @SerializedName("fb_share")
    public List<JcsipFbShareActiveData> fbShareActiveData;
    public List<JcsipGalleryActiveData> gallery;
    @SerializedName("sound_cloud")
    public List<JcsipSoundCloudActiveData> soundCloudActiveData;
    @SerializedName("sound_player")
    public List<JcsipSoundPlayerActiveData> soundPlayerActiveData;
    public List<JcsipRatingActiveData> rating;
    public List<JcsipVideoActiveData> video;
    public List<JcsipVimeoActiveData> vimeo;
    public List<JcsipYoutubeActiveData> youtube;
    @SerializedName("subscribe")
    public List<JcsipSubscribeActiveData> subscribeActiveData;
    @SerializedName("shout_box")
    public List<JcsipShoutBoxActiveData> shoutBoxActiveData;
}
