package com.jaltetix.data.accountSettings;

/**
 * Answer to POST WebsiteGateway/registration.php, WebsiteGateway/requirepass.php and
 * update-settings.php?section=password. The app reads no field of it: any JSON object, e.g. {}.
 */
public class Status {
}
