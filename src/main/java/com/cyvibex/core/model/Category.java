/*
 * ActivityGroup that also carries a string category id. The inherited numeric id is always 0, so
 * lookups rely on categoryId. toJson exports id, name and color.
 */
package com.cyvibex.core.model;

import org.json.JSONObject;

public class Category extends ActivityGroup {

    private String categoryId;

    public Category(String id, String name, String color) {

        super(0, name, color);
        this.categoryId = id;
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {
            json.put("id", this.categoryId);
            json.put("name", this.getName());
            json.put("color", this.getColor());
        } catch (Exception e) {
            ;
        }

        return json;
    }

    public String getCategoryId() {
        return this.categoryId;
    }
}
