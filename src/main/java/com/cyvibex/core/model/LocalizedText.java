/*
 * Holds a JSON object that maps language codes to strings and renders the entry for the device's
 * default language. When there is no such entry, it falls back to the first entry.
 */
package com.cyvibex.core.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

public class LocalizedText {
    JsonObject localized;

    public LocalizedText(JsonObject localized) {
        this.localized = localized;
    }

    @Override
    public String toString() {
        String preferredLanguage = Locale.getDefault().getLanguage();

        JsonElement localizedValue = null;
        if(localized.has(preferredLanguage)){
            localizedValue = localized.get(preferredLanguage);
        } else {
            // Gson keeps insertion order, so for {"en":"Hi","de":"Hallo"} on a French device the
            // result is "Hi".
            for(Map.Entry<String, JsonElement> entry : localized.entrySet()) {
                 localizedValue = entry.getValue();
                 break;
            }
        }

        // Only an empty object reaches this, and it yields "".
        if(localizedValue == null) {
            return "";
        }

        // getAsString throws if the chosen value is an object or array.
        return localizedValue.getAsString();
    }

}
