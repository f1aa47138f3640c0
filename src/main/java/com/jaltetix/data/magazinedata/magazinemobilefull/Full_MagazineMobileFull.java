package com.jaltetix.data.magazinedata.magazinemobilefull;

/**
 * Answer to GET gateway.php, req = GetMagazineMobileFull envelope. The app reads no field of it: any JSON object, e.g. {}.
 */
public class Full_MagazineMobileFull {
}
