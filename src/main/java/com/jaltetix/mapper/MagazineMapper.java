/*
 * Converts JCSIP wire-model magazines into the app's data-layer Magazine, one at a time or as a
 * list, by handing each item to the data class's constructor.
 */
package com.jaltetix.mapper;

import com.jaltetix.data.magazinedata.Magazine;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class MagazineMapper {

    private MagazineMapper() {
    }

    public static Magazine fromMagazineJCSIP(com.jaltetix.models.jcsip.Magazine from) {
        return new Magazine(from);
    }

    public static List<Magazine> fromMagazineJCSIP(List<com.jaltetix.models.jcsip.Magazine> from) {
        List<Magazine> to = new ArrayList<Magazine>();
        // A null or empty source yields an empty list, never null.
        if (CollectionUtils.isNotEmpty(from)) {
            for (com.jaltetix.models.jcsip.Magazine item : from) {
                to.add(MagazineMapper.fromMagazineJCSIP(item));
            }
        }
        return to;
    }

}
