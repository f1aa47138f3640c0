package com.jaltetix.data.magazinedata.boughtmagazineData;

/**
 * Answer to GET gateway.php, req = GetBoughtMagazines envelope. The app reads no field of it: any JSON object, e.g. {}.
 */
public class Full_BoughtMagazine {
}
