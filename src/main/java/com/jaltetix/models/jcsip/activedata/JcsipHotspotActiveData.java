package com.jaltetix.models.jcsip.activedata;

import com.google.gson.annotations.SerializedName;

/**
 * Item of "hotspot": also "shape" and "url_struct" (JcsipUrlStruct, for popup images and videos).
 */
public class JcsipHotspotActiveData extends JcsipActiveDataUnit {
    public String shape;
    @SerializedName("url_struct")
    private JcsipUrlStruct urlStruct;

    public JcsipUrlStruct getUrlStruct() {
        return urlStruct;
    }
}
