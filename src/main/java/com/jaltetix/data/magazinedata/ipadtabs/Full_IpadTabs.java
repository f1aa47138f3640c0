package com.jaltetix.data.magazinedata.ipadtabs;

/**
 * Answer to GET gateway.php, req = GETIPADTABS envelope. The app reads no field of it: any JSON object, e.g. {}.
 */
public class Full_IpadTabs {
}
