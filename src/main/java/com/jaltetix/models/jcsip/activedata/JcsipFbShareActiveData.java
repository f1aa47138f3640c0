package com.jaltetix.models.jcsip.activedata;

import com.google.gson.annotations.SerializedName;

/**
 * Item of "fb_share": also "plugin_data" (a JSON string).
 */
public class JcsipFbShareActiveData extends JcsipActiveDataUnit {
    @SerializedName("plugin_data")
    public String pluginData;
}
