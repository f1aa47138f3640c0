package com.jaltetix.manager.apiconnectionmanager.models;

import com.jaltetix.models.jcsip.MagazineMetadata;

import java.util.List;

/**
 * Answer to GET magazine/library?offset=&limit=: {"data": [MagazineMetadata]}, the issues the
 * account owns.
 */
public class ResponseUserLibrary {
    public List<MagazineMetadata> data;
}
