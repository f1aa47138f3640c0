package com.jaltetix.models.jcsip.activedata;

/**
 * Keys every active-data item has: "mask" and "matrix" (the item's place on the page) and
 * "link".
 */
public class JcsipActiveDataUnit {
    public String mask;
    public String matrix;
    public String link;
}
