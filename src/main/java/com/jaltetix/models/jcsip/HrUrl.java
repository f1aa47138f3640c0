package com.jaltetix.models.jcsip;

/**
 * The "img_url_patterns" object of a magazine: URL suffix patterns appended to img_base_url.
 */
public class HrUrl {
    public String page_suffix;
    public String tile_suffix;
    public String tile_suffix_fixed;
    public String block_suffix;
    public String block_suffix_medium;
}
