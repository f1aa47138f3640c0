package com.jaltetix.models.jcsip.activedata;

import com.google.gson.annotations.SerializedName;

/**
 * Item of "shout_box" (a plugin): also "id" (instance id), "p_id" (plugin id) and "plugin_data" (the
 * plugin's settings as a JSON string).
 */
public class JcsipShoutBoxActiveData extends JcsipActiveDataUnit {
    public String id;
    @SerializedName("p_id")
    public int pID;
    @SerializedName("plugin_data")
    public String pluginData;
}
