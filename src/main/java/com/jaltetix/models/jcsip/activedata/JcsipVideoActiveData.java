package com.jaltetix.models.jcsip.activedata;

import com.google.gson.annotations.SerializedName;

/**
 * Item of "video": also "url_struct" (the video file; required).
 */
public class JcsipVideoActiveData extends JcsipActiveDataUnit {
    @SerializedName("url_struct")
    public JcsipUrlStruct urlStruct;
}
