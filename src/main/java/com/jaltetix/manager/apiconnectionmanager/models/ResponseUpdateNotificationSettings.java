package com.jaltetix.manager.apiconnectionmanager.models;

/**
 * Answer to POST device/notificationSettings. The app reads only the HTTP status: any JSON object, e.g. {"data": null}.
 */
public class ResponseUpdateNotificationSettings {
}
