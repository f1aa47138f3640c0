package com.jaltetix.data;

/**
 * Answer to GET gateway.php, req = GETBANNERS envelope. The app reads no field of it: any JSON object, e.g. {}.
 */
public class Banners {
}
