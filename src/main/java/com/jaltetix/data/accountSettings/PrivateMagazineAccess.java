package com.jaltetix.data.accountSettings;

/**
 * Answer to POST gateway.php, req = CHECKMAGAZINEPASSWORD envelope. The app reads no field of it: any JSON object, e.g. {}.
 */
public class PrivateMagazineAccess {
}
