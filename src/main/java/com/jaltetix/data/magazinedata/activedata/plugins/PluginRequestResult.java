package com.jaltetix.data.magazinedata.activedata.plugins;

/**
 * Answer of pluginAction.php (POST function, ID, uID, params) for every plugin function but
 * getRating. JSON: {"success": true, "data": "..."}. For getLastComments and sendComment, data
 * holds the comments, one "nickname: text" per line ("\n" between lines).
 */
public class PluginRequestResult {

    private boolean success;

    public String data;

    public boolean isSuccess() {
        return success;
    }
}
