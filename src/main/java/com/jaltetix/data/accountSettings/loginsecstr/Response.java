package com.jaltetix.data.accountSettings.loginsecstr;

import com.google.gson.annotations.SerializedName;

/**
 * The "response" object of Full_LoginSecStr.
 */
public class Response {

    /**
     * Links the snake_case JSON key to the field; getGetLoginSecStr returns null when that key is
     * absent.
     */
    @SerializedName("get_login_sec_str")
    private GetLoginSecStr getLoginSecStr;

    public GetLoginSecStr getGetLoginSecStr() {
        return getLoginSecStr;
    }
}
