/*
 * Describes where a media file lives on a server: base URL, file type, server id and a UID, filled
 * from XML, from a JcsipUrlStruct or from a Parcel. getPath combines these into a full file path,
 * using a static table that maps an upper-case file type to a folder name.
 */
package com.jaltetix.data.magazinedata.activedata;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltetix.models.jcsip.activedata.JcsipUrlStruct;

import java.util.HashMap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Represents ActiveDataUrl class
 */
@Root(name = "url", strict = false)
public class ActiveDataUrl implements Parcelable {

    @Element(name = "file_type", required = false)
    private String fileType;

    @Element(name = "server_ID", required = false)
    private String serverId;

    /**
     * Base server url, the file path and extension are appended to it
     */
    @Element(name = "server_url", required = false)
    private String serverUrl;

    @Element(name = "UID", required = false)
    private String UID;

    /**
     * The keys are upper-case and the lookup in getMappedFileType is exact, so a lower-case or
     * unlisted type maps to null.
     */
    private static HashMap<String, String> convertedFileType = new HashMap<String, String>();

    static {
        convertedFileType.put("SWF", "flash");
        convertedFileType.put("PNG", "image");
        convertedFileType.put("GIF", "image");
        convertedFileType.put("JPG", "image");
        convertedFileType.put("MP3", "sound");
        convertedFileType.put("FLV", "video");
        convertedFileType.put("MP4", "video");
        convertedFileType.put("F4V", "video");
    }

    public ActiveDataUrl() {
    }


    public ActiveDataUrl(JcsipUrlStruct jcsipUrlStruct) {

        this.serverId = jcsipUrlStruct.serverID;
        this.serverUrl = jcsipUrlStruct.serverUrl;
        this.fileType = jcsipUrlStruct.fileType;
        this.UID = jcsipUrlStruct.UID;
    }

    ActiveDataUrl(Parcel in) {
        readFromParcel(in);
    }


    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getServerId() {
        return serverId;
    }


    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUID() {
        return UID;
    }


    public void setUID(String UID) {
        this.UID = UID;
    }


    /**
     * The path is serverUrl + folder + "/" + UID chars 0-2 + "/" + chars 3-5 + "/" + UID + suffix
     * + "." + type. An FLV type is rewritten to MP4 in the field itself, so later getFileType
     * calls also return MP4, and the folder stays video because MP4 maps there too. Example: type
     * FLV, UID ABCDEF99 and suffix _t give serverUrl + video/ABC/DEF/ABCDEF99_t.MP4. Needs a
     * non-null type and a UID of at least six characters.
     */
    public String getPath(String suffix) {
        if (fileType.equalsIgnoreCase("FLV"))
        {
            fileType = "MP4";
        }
        return getServerUrl() + getMappedFileType() + "/" + getUID().substring(0, 3) + "/" + getUID().substring(3, 6) + "/" + getUID() + suffix + "." + fileType;
    }

    public String getMappedFileType() {
        return convertedFileType.get(getFileType());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serverUrl);
        dest.writeString(this.fileType);
        dest.writeString(this.serverId);
        dest.writeString(this.UID);
    }

    /**
     * Must read the fields in the order writeToParcel writes them: serverUrl, fileType, serverId,
     * UID.
     */
    private void readFromParcel(Parcel in) {
        this.serverUrl = in.readString();
        this.fileType = in.readString();
        this.serverId = in.readString();
        this.UID = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ActiveDataUrl createFromParcel(Parcel in) {
            return new ActiveDataUrl(in);
        }

        @Override
        public ActiveDataUrl[] newArray(int size) {
            return new ActiveDataUrl[size];
        }
    };
}
