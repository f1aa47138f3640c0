package com.jaltetix.data.magazinedata.subscriptiondata;

/**
 * Answer to GET gateway.php, req = GetSubscriptions envelope. The app reads no field of it: any JSON object, e.g. {}.
 */
public class FullSubscription {
}
