/*
 * Models a named, colored group of App entries keyed by an integer id. Groups compare equal by id
 * alone. Apps are added without duplicates, using App.equals, which compares public ids. The
 * stored color is a hex string that is parsed only when an adjusted color is requested.
 */
package com.cyvibex.core.model;

import android.graphics.Color;

import app.util.ColorUtils;

import java.util.ArrayList;

public class ActivityGroup {

    private int id;
    private String name;
    private String colorHex;
    private ArrayList<App> apps = new ArrayList<>();

    public ActivityGroup(int id, String name, String color) {
        this.id = id;
        this.name = name;
        // A null color or the literal text "null" falls back to the base color of the loaded
        // AppConfig, so that config must already be loaded.
        colorHex = (color == null || color.equals("null")) ?
                AppConfig.getLoadedInstance().getBaseColor() : color;
    }

    public void clearApps() {
        apps.clear();
    }

    public void addApp(App a) {
        // Because contains relies on App.equals, a second app with the same public id is ignored.
        if (!apps.contains(a)) {
            apps.add(a);
        }
    }

    public ArrayList<App> getApps() {
        return apps;
    }

    public int getAdjustedColor() {
        // Color.parseColor throws IllegalArgumentException if colorHex is not a valid color
        // string.
        return ColorUtils.adjustHsv(Color.parseColor(colorHex), 1f, 0.8f, 1.7f);
    }

    public String getColor() {
        return colorHex;
    }

    public String getLabel() {
        return name + "\n(" + apps.size() + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ActivityGroup) {
            return ((ActivityGroup) obj).getId() == id;
        }
        return false;
    }

    public String getIconName() {
        // Worked example: id 7 gives "icon_07", id 12 gives "icon_12", and id -1 gives "icon_all".
        return id == -1 ? "icon_all" : String.format("icon_%02d", id);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean hasApps() {
        return apps.size() > 0;
    }
}
