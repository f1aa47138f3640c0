package com.jaltetix.data.accountSettings.loginsecstr;

/**
 * The "get_login_sec_str" object: the secure string the next login uses.
 */
public class GetLoginSecStr {

    private String secstr;

    public String getSecstr() {
        return secstr;
    }
}
