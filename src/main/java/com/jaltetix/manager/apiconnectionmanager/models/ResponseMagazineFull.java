package com.jaltetix.manager.apiconnectionmanager.models;

import com.jaltetix.models.jcsip.Magazine;

/**
 * Answer to GET magazine/{id}: {"data": Magazine}, the full issue with its pages.
 */
public class ResponseMagazineFull {
    public Magazine data;
}
