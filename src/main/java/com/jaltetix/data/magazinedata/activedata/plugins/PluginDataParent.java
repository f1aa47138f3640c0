package com.jaltetix.data.magazinedata.activedata.plugins;

import android.os.Parcel;

import com.jaltetix.data.magazinedata.activedata.ActiveDataParent;

import org.simpleframework.xml.Element;

/**
 * Common base of the form plugins: the plugin instance id, the plugin id and the raw JSON
 * settings string. Subclasses turn the settings into typed objects in init().
 */
public class PluginDataParent extends ActiveDataParent {

    @Element(required = false)
    private String id;

    @Element(name = "plugin_id", required = false)
    private String pluginId;

    @Element(name = "plugin_data", required = false)
    private String pluginData;

    public PluginDataParent() {
    }

    /**
     * Parses the settings string. Plugins without typed settings keep this empty default.
     */
    public void init() {
    }

    public String getID() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getPluginData() {
        return pluginData;
    }

    public void setPluginData(String pluginData) {
        this.pluginData = pluginData;
    }

    /**
     * Subclasses append their own fields after these three strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.pluginId);
        dest.writeString(this.pluginData);
    }

    protected PluginDataParent(Parcel in) {
        super(in);
        this.id = in.readString();
        this.pluginId = in.readString();
        this.pluginData = in.readString();
    }
}
