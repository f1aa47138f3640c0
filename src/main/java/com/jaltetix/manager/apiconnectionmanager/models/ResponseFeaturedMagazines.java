package com.jaltetix.manager.apiconnectionmanager.models;

import com.jaltetix.models.jcsip.MagazineMetadata;

import java.util.List;

/**
 * Answer to GET magazine/?featured=true&offset=&limit=: {"data": [MagazineMetadata]}.
 */
public class ResponseFeaturedMagazines {
    public List<MagazineMetadata> data;
}
