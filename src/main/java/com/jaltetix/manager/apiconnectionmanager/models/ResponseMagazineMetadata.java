package com.jaltetix.manager.apiconnectionmanager.models;

import com.jaltetix.models.jcsip.MagazineMetadata;

/**
 * Answer to GET magazine/{id}/metadata: {"data": MagazineMetadata}.
 */
public class ResponseMagazineMetadata {
    public MagazineMetadata data;
}
