package com.jaltetix.manager.apiconnectionmanager.models;

import com.jaltetix.models.jcsip.explore.ExploreData;

import java.util.List;

/**
 * Answer to GET magazine/explore/true/{count}: {"data": [ExploreData]}.
 */
public class ResponseExplore {
    public List<ExploreData> data;
}
