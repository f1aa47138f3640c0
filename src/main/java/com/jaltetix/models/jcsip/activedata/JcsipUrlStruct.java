package com.jaltetix.models.jcsip.activedata;

import com.google.gson.annotations.SerializedName;

/**
 * A resource on the content server: {"file_type": "JPG", "server_id": "..",
 * "server_url": "https://host/path/", "uid": "abcdef..."}. The file is at
 * server_url + folder/uid[0..3]/uid[3..6]/uid.file_type (folder from the file type). The file type
 * is upper case; the uid has at least six characters.
 */
public class JcsipUrlStruct {
    @SerializedName("file_type")
    public String fileType;
    @SerializedName("server_id")
    public String serverID;
    @SerializedName("server_url")
    public String serverUrl;
    @SerializedName("uid")
    public String UID;
}
