package com.jaltetix.manager.apiconnectionmanager.models;

/**
 * Answer to POST payment/reg-purchases/. No caller reads it yet: any JSON object, e.g. {"data": null}.
 */
public class ResponseRegisterPurchases {
}
