package com.jaltetix.data.magazinedata;

import com.google.gson.annotations.SerializedName;

/**
 * SoundCloud track as answered by GET api.soundcloud.com/resolve.json?url=&client_id=&lang=.
 * JSON read: {"title": "...", "stream_url": "https://.../stream", "user": {"username": "..."}}.
 */
public class SoundCloudDo {

    private String title;

    @SerializedName("stream_url")
    private String streamUrl;

    private User user;

    public String getTitle() {
        return title;
    }

    /**
     * The artist is the name of the user who posted the track.
     */
    public String getArtist() {
        return user != null ? user.username : null;
    }

    /**
     * The playable stream: the track's stream URL with the app's client id appended. Null when the
     * track has no stream URL.
     */
    public String getStreamUrl(String clientId) {
        if (streamUrl == null) {
            return null;
        }
        return streamUrl + "?client_id=" + clientId;
    }

    private static class User {
        private String username;
    }
}
