/*
 * Loads app-wide settings once from the bundled "config.properties" asset and answers typed
 * queries against them. Flags are true only when the property is exactly "true", colors go through
 * Color.parseColor, and drawables are looked up by resource name. getInstance must run before
 * getLoadedInstance, which otherwise returns null; AppInitializer makes that call at startup. The
 * locale code is kept in default SharedPreferences rather than the asset, so it can change while
 * the app runs, and the Context given to the first getInstance call is kept for the drawable and
 * locale methods.
 */
package com.cyvibex.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
    private static AppConfig instance;
    /**
     * Static and assigned only in the constructor, so it stays the Context from the first
     * getInstance call.
     */
    private static Context context;
    private Properties properties;

    private AppConfig(Context context) {
        AppConfig.context = context;
        Resources resources = context.getResources();
        AssetManager assetManager = resources.getAssets();
        try {
            InputStream inputStream = assetManager.open("config.properties");
            properties = new Properties();
            properties.load(inputStream);
            inputStream.close();
        } catch (Exception e){
            properties = new Properties();
        }
    }

    /**
     * Lazily creates the singleton; the context argument is used only on the first call and
     * ignored afterwards.
     */
    public static AppConfig getInstance(final Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run at least once.
     */
    public static AppConfig getLoadedInstance() {
        return instance;
    }

    public Boolean isSponsorLogo() {
        String sponsorLogo = properties.getProperty("sponsorLogo", "");
        return !sponsorLogo.isEmpty() && sponsorLogo.equals("true");
    }

    public Boolean isFavoritesButtonHidden() {
        return properties.getProperty("hideFavoritesButton", "false").equals("true");
    }

    public Boolean isCyvibexHidden() {
        String hideCyvibex = properties.getProperty("hideCyvibex", "");
        return !hideCyvibex.isEmpty() && hideCyvibex.equals("true");
    }

    public Boolean isQrButtonHidden() {
        return properties.getProperty("hideQrButton", "false").equals("true");
    }

    public Boolean isRecentButtonHidden() {
        return properties.getProperty("hideRecentButton", "false").equals("true");
    }

    public Boolean isSearchButtonHidden() {
        return properties.getProperty("hideSearchButton", "false").equals("true");
    }

    public Boolean isSearchMapHidden() {
        return properties.getProperty("hideSearchMap", "false").equals("true");
    }

    public int getMenuButtonBackgroundColor() {
        // The default "#00000000" is fully transparent, since alpha is zero; a malformed value
        // makes parseColor throw IllegalArgumentException.
        return Color.parseColor(properties.getProperty("menuButtonBackgroundColor", "#00000000"));
    }

    public enum MenuPosition {
        left,
        top,
        right,
        bottom;
    }

    public Boolean isPushNotificationsEnabled() {
        // The empty default makes a missing key false.
        return properties.getProperty("pushNotificationsEnabled", "").equals("true");
    }

    public Boolean isPoweredByMenuShown() {
        return properties.getProperty("showPoweredByMenu", "false").equals("true");
    }

    public Boolean isHomeDrawableTinted() {
        return properties.getProperty("tintHomeDrawable", "false").equals("true");
    }

    public Boolean isAppInApp() {
        return properties.getProperty("appInApp", "false").equals("true");
    }

    public void saveLocaleCode(final String code) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LOCALE_CODE", code);
        editor.apply();
    }

    public Boolean isFavoritesEnabled() {
        // Unlike the other flags, this defaults to enabled: it is true when the key is absent or
        // exactly "true".
        return properties.getProperty("favorites", "true").equals("true");
    }

    public boolean isCloseOnBack() {
        return properties.getProperty("closeOnBack", "false").equals("true");
    }

    public String getAgent() {
        return properties.getProperty("agent", "");
    }


    public int getBaseColorValue() {
        return Color.parseColor(getBaseColor());
    }

    public String getBaseColor() {
        return properties.getProperty("baseColor", "#DDDDDD");
    }

    public String getDefaultContentId() {
        // Null when the key is absent.
        return properties.getProperty("defaultContentId");
    }

    public int getDefaultMenuItemPosition() {
        // A non-numeric value makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(properties.getProperty("defaultMenuItemPosition", "1"));
    }

    public Drawable getGiDrawable() {
        String drawableName = properties.getProperty("giDrawable", null);

        if (drawableName == null) {
            return null;
        }

        // getIdentifier resolves the name to a drawable id in this app's package; it returns 0
        // when no drawable has that name, and getDrawable(0) then throws
        // Resources.NotFoundException.
        int drawableResourceId = context.getResources().getIdentifier(properties.getProperty("giDrawable"), "drawable", context.getPackageName());
        return context.getResources().getDrawable(drawableResourceId);
    }

    public String getGiOwner() {
        return (properties.getProperty("giOwner", ""));
    }

    public Drawable getHomeDrawable() {
        String drawableName = properties.getProperty("homeDrawable", null);

        // An empty name is also treated as unset here, not only a missing key.
        if (drawableName == null || drawableName.isEmpty()) {
            return null;
        }

        int drawableResourceId = context.getResources().getIdentifier(properties.getProperty("homeDrawable"), "drawable", context.getPackageName());
        return context.getResources().getDrawable(drawableResourceId);
    }

    public MenuPosition getMenuPosition() {
        String menuPosition = properties.getProperty("menuPosition", "top");
        // The match is case-sensitive, and any other value falls to left, so "Bottom" or "left"
        // both give MenuPosition.left; an absent key gives top.
        switch (menuPosition) {
            case "right":
                return MenuPosition.right;
            case "bottom":
                return MenuPosition.bottom;
            case "top":
                return MenuPosition.top;
            default:
                return MenuPosition.left;
        }
    }

    public int getMenuTextColor() {
        return Color.parseColor(properties.getProperty("menuTextColor", "#FFFFFF"));
    }

    public String getPublicIdReference() {
        // For example, publicId "shop" yields "@shop", and an absent key yields just "@".
        return "@" + getPublicId();
    }

    public String getPublicId() {
        return properties.getProperty("publicId", "");
    }

    public String getLocaleCode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string until saveLocaleCode has run; VisibilityFilter compares locale rules
        // against this value.
        return prefs.getString("LOCALE_CODE", "");
    }

    public String getUserId() {
        // Null when absent; AppInitializer passes this to loadCategories.
        return properties.getProperty("userId");
    }

    public Boolean hasAgent() {
        return !getAgent().isEmpty();
    }

    public Boolean hasCustomCategories() {
        return properties.getProperty("hasCustomCategories", "false").equals("true");
    }

    public Boolean isDefaultMenuItemPositionSet() {
        // True when the key is present with any value other than "false". An absent key gives
        // false, while getDefaultMenuItemPosition would still return its default of 1.
        return !properties.getProperty("defaultMenuItemPosition", "false").equals("false");
    }

    public Boolean hasGiOwner() {
        return !getGiOwner().isEmpty();
    }

    public Boolean isMainLogo() {
        String mainLogo = properties.getProperty("mainLogo", "");
        return !mainLogo.isEmpty() && mainLogo.equals("true");
    }

    public Boolean isMenuEnabled() {
        return properties.getProperty("menu", "false").equals("true");
    }

    public Boolean hasPublicId() {
        return !properties.getProperty("publicId", "").isEmpty();
    }

    public Boolean isSponsorBig() {
        String sponsorBig = properties.getProperty("sponsorBig", "");
        return !sponsorBig.isEmpty() && sponsorBig.equals("true");
    }
}
