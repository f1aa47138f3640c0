package com.jaltetix.data.magazinedata.magazinelist;

import com.google.gson.annotations.SerializedName;
import com.jaltetix.models.jcsip.MagazineMetadata;

import java.util.List;

/**
 * Answer to GET gateway.php, req = GetMagazineList envelope: featured, by category or bought.
 * JSON: {"response": {"get_magazine_list": {"magazines": [MagazineMetadata]}}}.
 */
public class Full_MagazineList {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("get_magazine_list")
        private MagazineList getMagazineList;

        public MagazineList getGetMagazineList() {
            return getMagazineList;
        }
    }

    public static class MagazineList {
        private List<MagazineMetadata> magazines;

        public List<MagazineMetadata> getMagazines() {
            return magazines;
        }
    }
}
