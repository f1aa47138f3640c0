package com.jaltetix.constants;

import java.util.Locale;

/**
 * Tells a hotspot's kind from its link, in the forms the hotspot elements read (MediaElementManager
 * builds one element per kind).
 */
public final class ActiveDataType {

    private ActiveDataType() {
    }

    /**
     * 1 web page ("http://" or "https://", percent-encoded or not), 2 page jump ("[N]"), 3 mail
     * ("mailto:ADDRESS"), 4 HTML popup ("html:{JSON}"), 5 YouTube ("youtube:ID|..."), 6 Vimeo
     * ("vimeo:ID"), 8 video popup ("video:") and 9 image popup ("image:"), whose files come from the
     * hotspot's url struct, 10 subscription ("subscription:"), 11 call ("tel:NUMBER"); -1 for any
     * other link.
     */
    public static int getHotSpotType(String link) {
        if (link == null) {
            return -1;
        }
        String lower = link.toLowerCase(Locale.US);
        if (lower.matches("\\[\\d+]")) {
            return 2;
        } else if (lower.startsWith("mailto:")) {
            return 3;
        } else if (lower.startsWith("html:") && lower.contains("{")) {
            return 4;
        } else if (lower.startsWith("youtube:")) {
            return 5;
        } else if (lower.startsWith("vimeo:")) {
            return 6;
        } else if (lower.startsWith("video:")) {
            return 8;
        } else if (lower.startsWith("image:")) {
            return 9;
        } else if (lower.startsWith("subscription:")) {
            return 10;
        } else if (lower.startsWith("tel:")) {
            return 11;
        } else if (lower.startsWith("http")) {
            return 1;
        }
        return -1;
    }
}
