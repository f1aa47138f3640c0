/*
 * Gson model of a single magazine page with its size, timestamp and layer types, plus active data
 * held privately behind a getter and setter.
 */
package com.jaltetix.models.jcsip;

import com.google.gson.annotations.SerializedName;
import com.jaltetix.models.jcsip.activedata.JcsipActiveData;

public class Page {
    public String number;
    public String height;
    public String width;
    @SerializedName("modify_timestamp")
    public long modifyTimestamp;
    @SerializedName("l1_type")
    public String l1Type;
    @SerializedName("l2_type")
    public String l2Type;
    @SerializedName("l2_width")
    public int l2Width;

    private JcsipActiveData activeData;

    public void setActiveData(JcsipActiveData jcsipActiveData) {
        activeData = jcsipActiveData;
    }

    public JcsipActiveData getActiveData() {
        return activeData;
    }
}
