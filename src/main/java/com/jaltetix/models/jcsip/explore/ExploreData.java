package com.jaltetix.models.jcsip.explore;

import com.jaltetix.models.jcsip.Magazine;

import java.util.List;

/**
 * Gson model of one explore tab: {"key": "<string resource name>", "magazines": [Magazine]}.
 */
public class ExploreData {
    public String key;
    public List<Magazine> magazines;
}
