package com.jaltetix.data.accountSettings;

/**
 * Answer to POST gateway.php, req = SETNOTIFICATIONSETTINGS envelope. The app reads no field of it: any JSON object, e.g. {}.
 */
public class NotificationsSettings {
}
