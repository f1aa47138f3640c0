package com.jaltetix.data.accountSettings.loginsecstr;

/**
 * Gateway answer (GET gateway.php, req = GetLoginSecStr envelope). JSON:
 * {"response": {"get_login_sec_str": {"secstr": "..."}}}.
 */
public class Full_LoginSecStr {

    private Response response;

    public Response getResponse() {
        return response;
    }
}
