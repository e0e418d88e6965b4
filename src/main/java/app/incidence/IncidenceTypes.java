/*
 * Holds the report types as one shared JSON array. It starts empty, so getCount is 0 until
 * setTypes stores the array by reference.
 */
package app.incidence;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class IncidenceTypes {

    private final static IncidenceTypes INSTANCE = new IncidenceTypes();

    private JsonArray types;

    private IncidenceTypes() {
        types = new JsonArray();
    }

    public static IncidenceTypes getInstance() {
        return INSTANCE;
    }

    public int getCount() {
        return types.size();
    }

    /**
     * Uses Gson's indexed get, so an index outside 0 to getCount()-1 throws.
     */
    public JsonObject getType(int index) {
        JsonObject type = types.get(index).getAsJsonObject();
        return type;
    }

    public void setTypes(JsonArray types) {
        this.types = types;
    }
}
