/*
 * Gson fills the private fields by reflection from the nested JSON. Callers go through
 * getResponse().getGetBanners().getBanners(), and any level can be null when its key is missing.
 * Of each banner, only magazine_id and image_url are mapped; Gson skips keys with no matching
 * field, such as title and app.
 */
package com.jaltetix.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to GET gateway.php, req = GETBANNERS envelope. JSON: {"response": {"getbanners":
 * {"app": "..", "banners": [{"magazine_id": "..", "title": "..", "image_url": ".."}]}}}.
 */
public class Banners {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("getbanners")
        private BannerList getBanners;

        public BannerList getGetBanners() {
            return getBanners;
        }
    }

    public static class BannerList {
        private List<Banner> banners;

        public List<Banner> getBanners() {
            return banners;
        }
    }

    public static class Banner {
        @SerializedName("magazine_id")
        private String magazineId;
        @SerializedName("image_url")
        private String imageUrl;

        public String getMagazineId() {
            return magazineId;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
