package com.jaltetix.models.jcsip.activedata;

import com.google.gson.annotations.SerializedName;

/**
 * One gallery image: {"title": "..", "description": "..", "url_struct": JcsipUrlStruct}.
 */
public class JcsipGalleryImage {
    public String title;
    public String description;
    @SerializedName("url_struct")
    public JcsipUrlStruct urlStruct;
}
