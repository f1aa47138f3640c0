package com.jaltetix.manager.apiconnectionmanager.models;

import com.jaltetix.models.jcsip.MagazineMetadata;

import java.util.List;

/**
 * Answer to GET magazine/?keywords=&limit=: {"data": [MagazineMetadata]}.
 */
public class ResponseSearchMagazines {
    public List<MagazineMetadata> data;
}
