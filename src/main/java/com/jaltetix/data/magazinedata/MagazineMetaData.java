package com.jaltetix.data.magazinedata;

/**
 * Gateway answer (POST gateway.php, req = GETMAGAZINEMETADATA envelope). The app reads no field
 * of it: any JSON object, e.g. {}.
 */
public class MagazineMetaData {
}
