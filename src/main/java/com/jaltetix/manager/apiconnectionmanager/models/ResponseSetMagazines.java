package com.jaltetix.manager.apiconnectionmanager.models;

import com.jaltetix.models.jcsip.SetMagazine;

import java.util.List;

/**
 * Answer to GET magazine/?set_id=&offset=&limit=: {"data": [SetMagazine]}.
 */
public class ResponseSetMagazines {
    public List<SetMagazine> data;
}
