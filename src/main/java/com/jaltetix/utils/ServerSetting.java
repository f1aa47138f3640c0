package com.jaltetix.utils;

/**
 * The one server setting: the Java system property {@code jaltetix.server}, e.g.
 * {@code http://127.0.0.1:8080}. When it is set, every server URL the app hard-codes goes to that
 * origin instead, with its path and query kept; unset (as on a device), URLs stay as they are.
 */
public final class ServerSetting {

    public static final String PROPERTY = "jaltetix.server";

    private ServerSetting() {
    }

    /**
     * The URL to use for a hard-coded one, e.g. https://www.magazines.example/en/terms?onlyhtml
     * becomes http://127.0.0.1:8080/en/terms?onlyhtml.
     */
    public static String url(String hardCodedUrl) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || hardCodedUrl == null) {
            return hardCodedUrl;
        }
        int hostStart = hardCodedUrl.indexOf("://");
        if (hostStart < 0) {
            return hardCodedUrl;
        }
        int pathStart = hardCodedUrl.indexOf('/', hostStart + 3);
        String origin = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        return pathStart < 0 ? origin : origin + hardCodedUrl.substring(pathStart);
    }
}
