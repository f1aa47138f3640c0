package com.jaltetix.data;

/**
 * Answer to GET gateway.php, req = GETMAGAZINESETLISTFORMOBILE envelope. The app reads no field of it: any JSON object, e.g. {}.
 */
public class MagazineSetList {
}
