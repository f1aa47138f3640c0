package com.jaltetix.data.magazinedata.magazinelist;

/**
 * Answer to GET gateway.php, req = GetMagazineList envelope: featured, by category or bought. The app reads no field of it: any JSON object, e.g. {}.
 */
public class Full_MagazineList {
}
