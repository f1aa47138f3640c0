package com.jaltetix.data.accountSettings;

/**
 * Answer to POST gateway.php, req = CREATEIOSUSER envelope. The app reads no field of it: any JSON object, e.g. {}.
 */
public class NotificationToken {
}
