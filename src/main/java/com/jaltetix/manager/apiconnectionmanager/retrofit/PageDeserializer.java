/*
 * Turns a JSON object into a Page for the Gson built in JCSIPApi. A plain Gson fills the page's
 * fields first, and then "active_data" is parsed into JcsipActiveData and set on the page only
 * when it is a JSON object.
 */
package com.jaltetix.manager.apiconnectionmanager.retrofit;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.jaltetix.models.jcsip.Page;
import com.jaltetix.models.jcsip.activedata.JcsipActiveData;

import java.lang.reflect.Type;

public class PageDeserializer implements JsonDeserializer<Page> {

    /*
    Deserializes a Page and sets its active data only when "active_data" is a JSON object;
    otherwise the active data is left untouched.
     */

    @Override
    public Page deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // A new Gson without this adapter is used, so this call does not re-enter deserialize and
        // recurse.
        Gson gson = new Gson();
        Page page = gson.fromJson(json, Page.class);

        JsonObject jsonObject = json.getAsJsonObject();

        // set attributes

        if (jsonObject.has("active_data")) {


            JsonElement activeElement = jsonObject.get("active_data");

            if (isActiveElementExist(activeElement)) {

                try {

                    JsonObject activeDataObject = activeElement.getAsJsonObject();

                    JcsipActiveData jcsipActiveData = new Gson().fromJson(activeDataObject,
                            JcsipActiveData.class);

                    page.setActiveData(jcsipActiveData);

                } catch (Exception e) {

                    // A parse failure here is only printed; the page is still returned, keeping
                    // whatever active data the first pass gave it.
                    e.printStackTrace();

                }

            }

        }

        return page;

    }

    private boolean isActiveElementExist(JsonElement activeElement) {

        if (activeElement == null) return false;
        if (activeElement.isJsonNull()) return false;
        // Arrays, strings and numbers fall through to false, so they never reach getAsJsonObject.
        if (activeElement.isJsonObject()) return true;

        return false;

    }
}
