package com.jaltetix.models.jcsip.activedata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Item of "gallery": also "mode" (center, bottom, stretch or crop), "slide_interval" (seconds, as
 * a string) and "images" (JcsipGalleryImage list).
 */
public class JcsipGalleryActiveData extends JcsipActiveDataUnit {
    public String mode;
    @SerializedName("slide_interval")
    public String slideInterval;
    public List<JcsipGalleryImage> images;
}
