package com.jaltetix.data.magazinedata.magazineListCount;

/**
 * Answer to GET gateway.php, req = GetMagazineList envelope, for the issue count. The app reads no field of it: any JSON object, e.g. {}.
 */
public class Full_MagazineListCount {
}
