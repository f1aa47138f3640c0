package com.jaltetix.data.inapppurchase;

/**
 * Answer to GET gateway.php, req = REGINAPPPURCHASEBULK envelope. The app reads no field of it: any JSON object, e.g. {}.
 */
public class Full_InAppPurchase {
}
