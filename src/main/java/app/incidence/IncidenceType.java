/*
 * Wraps one report type's JSON, returning its color or name as a string, or "" when the object is
 * null or lacks that key.
 */
package app.incidence;

import com.google.gson.JsonObject;

public class IncidenceType {

    private JsonObject json;


    public IncidenceType(JsonObject json) {
        this.json = json;
    }


    public String getColor() {
        if (json != null) {
            if (json.has("color")) {
                return json.get("color").getAsString();
            }
        }
        return "";
    }

    public String getName() {
        if (json != null) {
            if (json.has("name")) {
                return json.get("name").getAsString();
            }
        }
        return "";
    }
}
