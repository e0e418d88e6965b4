/*
 * Singleton holding a fixed set of activity groups: an "all" group with id -1, an uncategorized
 * group with id 0, and groups 1 to 43, each labeled from string resources and given a hex color.
 * distributeApps clears every group, refills them from a list of apps and then sorts the list in
 * place. Positions returned by getGroupAt therefore change after each call. getOrCreateInstance
 * must run once with a Context before getInstance returns anything but null, and
 * App.getMainActivity depends on that.
 */
package com.cyvibex.core.model;

import android.content.Context;

import com.cyvibex.smartcity.palamos.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityList {

    /**
     * Null until the first getOrCreateInstance call.
     */
    private static ActivityList instance;
    /**
     * Starts in insertion order (-1, 0, 1 to 43), and distributeApps reorders it in place.
     */
    private List<ActivityGroup> groups = new ArrayList<>();

    /**
     * Labels are read once from the Context of the first call, and the cached instance never
     * re-reads them.
     */
    private ActivityList(Context context) {

        // Todos
        groups.add(new ActivityGroup(-1, context.getString(R.string.activity_all), "#231f1e"));

        // Sin categoría
        groups.add(new ActivityGroup(0, context.getString(R.string.activity_other), "#dfdfdf"));

        // Categorias
        groups.add(new ActivityGroup(1, context.getString(R.string.activity_1), "#00381f"));
        groups.add(new ActivityGroup(2, context.getString(R.string.activity_2), "#f65c1f"));
        groups.add(new ActivityGroup(3, context.getString(R.string.activity_3), "#00853e"));
        groups.add(new ActivityGroup(4, context.getString(R.string.activity_4), "#006b6e"));
        groups.add(new ActivityGroup(5, context.getString(R.string.activity_5), "#a0cdee"));
        groups.add(new ActivityGroup(6, context.getString(R.string.activity_6), "#008da9"));
        groups.add(new ActivityGroup(7, context.getString(R.string.activity_7), "#4f91cd"));
        groups.add(new ActivityGroup(8, context.getString(R.string.activity_8), "#015a84"));
        groups.add(new ActivityGroup(9, context.getString(R.string.activity_9), "#1a429a"));
        groups.add(new ActivityGroup(10, context.getString(R.string.activity_10), "#11155e"));
        groups.add(new ActivityGroup(11, context.getString(R.string.activity_11), "#6c1f7d"));
        groups.add(new ActivityGroup(12, context.getString(R.string.activity_12), "#c51230"));
        groups.add(new ActivityGroup(13, context.getString(R.string.activity_13), "#7a003b"));
        groups.add(new ActivityGroup(14, context.getString(R.string.activity_14), "#98012e"));
        groups.add(new ActivityGroup(15, context.getString(R.string.activity_15), "#870038"));
        groups.add(new ActivityGroup(16, context.getString(R.string.activity_16), "#cd1433"));
        groups.add(new ActivityGroup(17, context.getString(R.string.activity_17), "#f38ab3"));
        groups.add(new ActivityGroup(18, context.getString(R.string.activity_18), "#f68026"));
        groups.add(new ActivityGroup(19, context.getString(R.string.activity_19), "#e9a713"));
        groups.add(new ActivityGroup(20, context.getString(R.string.activity_20), "#ffc324"));
        groups.add(new ActivityGroup(21, context.getString(R.string.activity_21), "#be571c"));
        groups.add(new ActivityGroup(22, context.getString(R.string.activity_22), "#bc6d4f"));
        groups.add(new ActivityGroup(23, context.getString(R.string.activity_23), "#572500"));
        groups.add(new ActivityGroup(24, context.getString(R.string.activity_24), "#06864d"));
        groups.add(new ActivityGroup(25, context.getString(R.string.activity_25), "#7c7000"));
        groups.add(new ActivityGroup(26, context.getString(R.string.activity_26), "#c3a303"));
        groups.add(new ActivityGroup(27, context.getString(R.string.activity_27), "#5c2a47"));
        groups.add(new ActivityGroup(28, context.getString(R.string.activity_28), "#472a06"));
        groups.add(new ActivityGroup(29, context.getString(R.string.activity_29), "#b89c77"));
        groups.add(new ActivityGroup(30, context.getString(R.string.activity_30), "#3c2957"));
        groups.add(new ActivityGroup(31, context.getString(R.string.activity_31), "#555d5f"));
        groups.add(new ActivityGroup(32, context.getString(R.string.activity_32), "#0073b2"));
        groups.add(new ActivityGroup(33, context.getString(R.string.activity_33), "#a87836"));
        groups.add(new ActivityGroup(34, context.getString(R.string.activity_34), "#f6821f"));
        groups.add(new ActivityGroup(35, context.getString(R.string.activity_35), "#f14e23"));
        groups.add(new ActivityGroup(36, context.getString(R.string.activity_36), "#fdb813"));
        groups.add(new ActivityGroup(37, context.getString(R.string.activity_37), "#9f2c91"));
        groups.add(new ActivityGroup(38, context.getString(R.string.activity_38), "#8071b4"));
        groups.add(new ActivityGroup(39, context.getString(R.string.activity_39), "#22409a"));
        groups.add(new ActivityGroup(40, context.getString(R.string.activity_40), "#47c5dc"));
        groups.add(new ActivityGroup(41, context.getString(R.string.activity_41), "#00ab5c"));
        groups.add(new ActivityGroup(42, context.getString(R.string.activity_42), "#003954"));
        groups.add(new ActivityGroup(43, context.getString(R.string.activity_43), "#142132"));

    }

    /**
     * On later calls the Context argument is ignored and the existing instance is returned.
     */
    public static ActivityList getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new ActivityList(context);
        }
        return instance;
    }

    /**
     * Returns null if getOrCreateInstance has not run yet.
     */
    public static ActivityList getInstance() {
        return instance;
    }

    /**
     * Does a linear scan and returns null for an id with no group, for example 44 or -2.
     */
    public ActivityGroup getGroupById(int id) {
        for (ActivityGroup g : groups) {
            if (g.getId() == id) {
                return g;
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so callers see the reordering done by distributeApps.
     */
    public List<ActivityGroup> getGroups() {
        return groups;
    }

    public void distributeApps(List<App> apps) {

        // Vacia todos los grupos
        for (ActivityGroup g : groups) {
            // Clearing first keeps apps from an earlier call from lingering, since addApp only
            // blocks duplicates.
            g.clearApps();
        }

        // Asigna todas las aplicaciones a todos los grupos a los que pertenecen
        for (App a : apps) {

            List<Integer> actIds = a.getActivitiesIds();
            // Every app joins the -1 group whatever its activity ids are.
            getGroupById(-1).addApp(a);

            if (actIds.size() == 0) {

                // An app with no activity ids is placed only in group 0 (plus -1).
                getGroupById(0).addApp(a);

            } else {

                for (Integer i : actIds) {

                    // An app with several ids joins each matching group, and a repeated id in its
                    // list is ignored by addApp.
                    getGroupById(i).addApp(a);

                }
            }
        }

        // Order them: all first, then by number of apps, then by name
        Collections.sort(groups, (p1, p2) -> {

            // Si es el grupo de todos se pone el primero
            if (p1.getId() == -1) {
                // Whichever side holds group -1 sorts first, so it always ends at position 0.
                return -1;
            } else if (p2.getId() == -1) {
                return 1;
            }

            // Si es el grupo 0 se pone detras de los grupos con apps
            if (p1.getId() == 0) {
                // Group 0 goes after a group that has apps and before an empty one, and its own
                // app count is not considered. Example: group 0 against group 5 holding 3 apps
                // returns 1, so group 0 follows. Against an empty group 5 it returns -1.
                return p2.getApps().size() > 0 ? 1 : -1;
            } else if (p2.getId() == 0) {
                return p1.getApps().size() > 0 ? -1 : 1;
            }

            // Sino se ordenan con los grupos con mas apps delante
            if (p1.getApps().size() > p2.getApps().size()) {
                // Descending by app count, so a group with 4 apps comes before one with 2.
                return -1;
            } else if (p1.getApps().size() < p2.getApps().size()) {
                return 1;
            }

            // Al mismo nivel se ordena alfabeticamente
            Collator instance = Collator.getInstance();
            // PRIMARY strength ignores case and accent differences, so "É" and "e" compare equal.
            instance.setStrength(Collator.PRIMARY);
            // Only the first character is compared. Names sharing it compare equal, and because
            // Collections.sort is stable they keep their previous relative order.
            return instance.compare(p1.getName().substring(0, 1), p2.getName().substring(0, 1));
        });

    }

    /**
     * The position refers to the current sorted order. Outside 0 to size-1 it throws
     * IndexOutOfBoundsException.
     */
    public ActivityGroup getGroupAt(int position) {
        return this.groups.get(position);
    }
}
