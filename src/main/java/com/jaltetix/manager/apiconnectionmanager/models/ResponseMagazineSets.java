package com.jaltetix.manager.apiconnectionmanager.models;

/**
 * Answer to GET magazine/list. No caller reads it yet: any JSON object, e.g. {"data": null}.
 */
public class ResponseMagazineSets {
}
