/*
 * Wraps a contact JSON object for read-only access. Each getter returns its field as a string, or
 * an empty string when the object is null or lacks the key, so callers never receive null.
 */
package app.incidence;

import com.google.gson.JsonObject;

/**
 *
 * ContactInfo model
 *
 */
public class ContactInfo {

    private JsonObject json;


    /**
     * Keeps the given object by reference and accepts null, which makes every getter return "".
     */
    public ContactInfo(JsonObject json) {
        this.json = json;
    }


    public String getEmail() {
        if (json != null) {
            if (json.has("email")) {
                return json.get("email").getAsString();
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

    public String getPhoneNumber() {
        if (json != null) {
            if (json.has("phoneNumber")) {
                return json.get("phoneNumber").getAsString();
            }
        }
        return "";
    }

}
