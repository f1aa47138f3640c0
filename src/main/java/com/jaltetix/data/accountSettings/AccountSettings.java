package com.jaltetix.data.accountSettings;

/**
 * Answer to the logins: POST WebsiteGateway/Login.php (psName, psPassword) and the Facebook and
 * Twitter authorize_ios.php (userID, name, secStr). JSON: {"error": 0}; 0 means logged in, any
 * other number means refused, with the server's reason in "message".
 */
public class AccountSettings {

    private int error;
    private String message;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
