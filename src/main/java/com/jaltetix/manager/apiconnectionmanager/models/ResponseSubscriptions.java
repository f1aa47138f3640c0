package com.jaltetix.manager.apiconnectionmanager.models;

/**
 * Answer to GET subscription/. No caller reads it yet: any JSON object, e.g. {"data": null}.
 */
public class ResponseSubscriptions {
}
