/*
 * Singleton holding a list of categories that is replaced as a whole by setCategories. getInstance
 * returns null until getOrCreateInstance runs, and the list is empty until it is set.
 * getCategoryById scans the list linearly and returns null when nothing matches.
 */
package com.cyvibex.core.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryList {

    private static CategoryList instance;
    private List<Category> categories = new ArrayList<>();

    private CategoryList() {

    }

    public static CategoryList getInstance() {
        return instance;
    }

    public static CategoryList getOrCreateInstance() {
        if (instance == null) {
            instance = new CategoryList();
        }
        return instance;
    }

    public Category getCategoryById(String id) {

        for (Category c : categories) {
            // A null id never matches, so the method returns null.
            if (c.getCategoryId().equals(id)) {
                return c;
            }
        }

        return null;
    }

    public List<Category> getCategories() {
        return this.categories;
    }

    public void setCategories(List<Category> categories) {
        // Keeps the caller's list object itself, so later changes the caller makes show up here.
        this.categories = categories;
    }

    public Boolean isEmpty() {
        return this.categories.isEmpty();
    }
}
