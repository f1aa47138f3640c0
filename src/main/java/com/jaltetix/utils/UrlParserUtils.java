/*
 * Builds request URLs: a thumbnail URL for one page of a magazine, and category URLs made by
 * filling placeholders in a template.
 */
package com.jaltetix.utils;

public class UrlParserUtils {
    // Magazine thumbnail url parser keys
    private static final String AMP = "&";

    // Top category key
    private static final String TYPE = "%type%";
    private static final String SIZE = "%size%";

    // Sub categories keys
    private static final String TOP_KEY = "%top_key%";
    private static final String SUB_KEY = "%sub_key%";



    // Parsing magazine thumbnail url
    public static String thumbnailUrlParser(String magazineId, int startPos, long magUpdateTime) {
        StringBuilder sb = new StringBuilder();
        // The base URL passes through ServerSetting.url. For id m1, start 5 and time 1700 the
        // query ends mID=m1&height=400&start=5&num=1&1700, with the time as a bare value.
        sb.append(ServerSetting.url("https://www.reader-service.example/Frontend/WebService/pageThumbnailList.php?mID=")).append(magazineId)
                .append(AMP).append("height=400").append(AMP).append("start=").append(startPos)
                .append(AMP).append("num=1").append(AMP).append(magUpdateTime);
        return sb.toString();
    }
    public static String topCategoryUrlParser(String url, String topKey, String type, String size) {
        // Every occurrence of each placeholder is replaced; a placeholder absent from url leaves
        // it unchanged.
        return url.replace(TOP_KEY, topKey).replace(TOP_KEY, topKey).replace(TYPE, type).replace(SIZE, size);
    }



    public static String subCategoryUrlParser(String url, String topKey, String subKey, String type, String size) {
        return url.replace(TOP_KEY, topKey).replace(SUB_KEY, subKey).replace(TYPE, type).replace(SIZE, size);
    }
}
