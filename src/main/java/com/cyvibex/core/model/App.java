/*
 * ORMLite-persisted record of one app. The public id, the favorite and recent flags with their
 * timestamp positions, and a consent flag are table columns. Everything else lives in the raw JSON
 * string data, which is parsed into mData. Most getters read mData with org.json opt methods, so a
 * missing key yields "", 0, false or null instead of throwing. Content lookups resolve ids against
 * the "contents" object and honor a locale-specific default from AppConfig. Group and category
 * lookups need the ActivityList and CategoryList singletons, and save goes through AppList.
 */
package com.cyvibex.core.model;

import app.host.ToolbarHost;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable
public class App {

    /**
     * Column names, also used by AppList to build its queries and updates.
     */
    public static final String PUBLIC_ID = "public_id";
    public static final String DATA = "data";

    public static final String RECENT = "recent";
    public static final String RECENT_POSITION = "recent_position";

    public static final String FAVORITE = "favorite";
    public static final String FAVORITE_POSITION = "favorite_position";

    public static final String RGPD_CONFIRMED = "rgpd_confirmed";

    /**
     * The public id is the primary key, so createOrUpdate replaces any row with the same id.
     */
    @DatabaseField(id = true, unique = true, canBeNull = false, columnName = PUBLIC_ID)
    private String publicId;

    @DatabaseField(columnName = RGPD_CONFIRMED, defaultValue = "false")
    private Boolean rgpdConfirmed;

    @DatabaseField(columnName = RECENT, defaultValue = "true")
    private Boolean recent;

    /**
     * Positions hold millisecond timestamps from new Date().getTime(). AppList sorts on them in
     * descending order, newest first.
     */
    @DatabaseField(columnName = RECENT_POSITION)
    private long recentPosition;

    @DatabaseField(columnName = FAVORITE, defaultValue = "false")
    private Boolean favorite;

    @DatabaseField(columnName = FAVORITE_POSITION)
    private long favoritePosition;

    /**
     * With useGetSet, ORMLite reads and writes this column through getData and setData, so loading
     * a row also rebuilds mData.
     */
    @DatabaseField(columnName = DATA, useGetSet = true, canBeNull = false)
    private String data;

    /**
     * Parsed form of data and not a column.
     */
    private JSONObject mData;
    /**
     * Set only by configureTheme and null until then.
     */
    private ThemeColors mTheme;

    public static final String APPINFO_INTENT_PUBLIC_ID_KEY = "APPINFO_INTENT_PUBLIC_ID_KEY ";

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public App() {
        // emtpy constructor
    }

    public App(String jsonData) {
        // If jsonData is not valid JSON, the exception is swallowed and publicId, data and mData
        // stay null.
        try {
            this.mData = new JSONObject(jsonData);
            // optString gives "" when the JSON has no publicId key.
            this.publicId = this.mData.optString("publicId");
            this.data = jsonData;
            // A new app starts as recent and not favorite, with both positions stamped with the
            // current time.
            this.setRecent(true);
            this.setFavorite(false);
        } catch (Exception e) {

        }
    }


    private void setFavoritePosition(long position) {
        this.favoritePosition = position;
    }

    private void setRecentPosition(long position) {
        this.recentPosition = position;
    }

    /**
     * An id starting with "@" is never treated as this app's own. Otherwise dashes are removed and
     * the result is compared with the first three characters of the default content id. Example:
     * with default "abc123", "-ab-c9" becomes "abc9" and returns true.
     */
    public Boolean checkOwnContentId(String contentId) {

        if (contentId.startsWith("@")) {
            return false;
        }

        String contentIdBase = contentId.replace("-", "");
        String defaultId = this.getDefaultContentId();

        if (contentIdBase.startsWith(defaultId.substring(0, 3))) {
            return true;
        } else {
            return false;
        }
    }

    public void configureTheme(ToolbarHost toolbarHost) {
        // Configura el tema correctamente
        this.mTheme = new ThemeColors(toolbarHost, this);
    }

    public void confirmRGPD() {
        this.rgpdConfirmed = true;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null || !(o instanceof App)) {
            return false;
        }

        App obj = (App) o;

        // Equality rests only on the public id column, not on the JSON contents.
        if (obj.getPublicId().equals(this.getPublicId())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * optInt yields 0 for an entry that is not a number, and ActivityList treats id 0 as the
     * uncategorized group.
     */
    public List<Integer> getActivitiesIds() {

        JSONArray activityArray = this.mData.optJSONArray("activities");
        List<Integer> result = new ArrayList<>();

        if (activityArray != null) {
            for (int i = 0; i < activityArray.length(); i++) {
                result.add(activityArray.optInt(i));
            }
        }

        return result;

    }

    /**
     * Builds "street number[, floor][ - door]" from the first address, then adds city, province
     * and state when a zipCode object exists. Example: street "Main", number "5", floor "2", no
     * door, city "Town", province "Region", state "State" gives "Main 5, 2 Town Region (State)".
     */
    public String getAddress() {

        JSONArray addressesArray = this.mData.optJSONArray("addresses");

        if ((addressesArray == null) || (addressesArray.length() <= 0)) {
            return "";
        }

        JSONObject firstAddressObject = addressesArray.optJSONObject(0);

        if (firstAddressObject == null) {
            return "";
        }

        // Calle y nùmero
        String address = firstAddressObject.optString("street") + " " + firstAddressObject.optString("number");

        // Piso e informacion adicional
        String floor = firstAddressObject.optString("floor");
        if (!floor.isEmpty()) {
            address += ", " + floor;
        }

        String door = firstAddressObject.optString("door");
        if (!door.isEmpty()) {
            address += " - " + door;
        }

        // Ciudad
        JSONObject zipcode = firstAddressObject.optJSONObject("zipCode");

        // Province and state are appended whenever zipCode exists, even when they are empty, so an
        // empty state still yields " ()".
        if (zipcode != null) {

            JSONArray cityArray = zipcode.optJSONArray("cities");
            if ((cityArray != null) && (cityArray.length() > 0)) {
                JSONObject firstCityObject = cityArray.optJSONObject(0);

                if (firstCityObject != null) {
                    address += " " + firstCityObject.optString("name");
                }
            }

            // Provincia
            address += " " + zipcode.optString("province");

            // Estado
            address += " (" + zipcode.optString("state") + ")";

        }

        return address;
    }

    /**
     * Returns null when the JSON has no "contents" object.
     */
    public JSONObject getAllContents() {
        return this.mData.optJSONObject("contents");
    }

    /**
     * Category ids are kept as strings, unlike activity ids, which are ints.
     */
    public List<String> getCategoriesIds() {

        JSONArray categoryArray = this.mData.optJSONArray("categories");
        List<String> result = new ArrayList<>();

        if (categoryArray != null) {
            for (int i = 0; i < categoryArray.length(); i++) {
                result.add(categoryArray.optString(i));
            }
        }

        return result;

    }

    public JSONObject getContent(String contentId, Boolean track) {

        JSONObject contents;

        // A leading "-" is dropped before the lookup, so "-x" and "x" find the same content.
        if (contentId.startsWith("-")) {
            contentId = contentId.substring(1);
        }

        contents = this.getAllContents();
        if (contents != null) {

            // Comprueba si es vinculo a sí mismo
            if (contentId.equals("@" + this.getPublicId())) {
                // A self-link of the form "@<own public id>" resolves to the default content.
                contentId = this.getDefaultContentId();
            }

            // A content is reported only when track is true and it is not the default. The link
            // helpers pass false, so checking a link does not count as showing it.
            if (track && !contentId.equals(this.getDefaultContentId())) {
                // Registra el contenido mostrado si no es el elemento por defecto
                ApiClient.peekInstance().logContent(contentId);
            }

            return contents.optJSONObject(contentId);

        } else {
            return null;
        }
    }

    public String getData() {
        return this.data;
    }

    public JSONObject getDefaultContent() {
        return this.getContent(this.getDefaultContentId(), true);
    }

    public String getDefaultContentId() {

        // The base default comes from "default". The first entry in "locales" whose code matches
        // the configured locale overrides it. Example: with locale "ca" and locales
        // [{code:"es",contentId:"x"},{code:"ca",contentId:"y"}], the result is "y".
        String contentId = this.mData.optString("default");

        // Verifica si hay que cargar el objeto por defecto por motivo de la localizacion
        if (AppConfig.getLoadedInstance() != null && !AppConfig.getLoadedInstance().getLocaleCode().isEmpty()) {

            String locale = AppConfig.getLoadedInstance().getLocaleCode();

            for (int i = 0; i < this.getLocales().length(); i++) {
                // The cast expects each locale entry to be a JSON object, and getLocales is
                // re-read on every access.
                if (((JSONObject) this.getLocales().opt(i)).optString("code").equals(locale)) {
                    contentId = ((JSONObject) this.getLocales().opt(i)).optString("contentId");
                    return contentId;
                }
            }

        }

        return contentId;

    }

    public String getDistance() {
        // Distances under 1 are shown as whole meters: 0.4567 gives "456 m", and 3.14159 gives
        // "3.14 km". A missing or zero distance gives "".
        Double distance = this.mData.optDouble("distance", 0);

        if (distance == 0) {
            return "";
        }

        if (distance < 1) {
            int meters = (int) (distance * 1000);
            return String.format("%d m", meters);
        } else {
            // String.format here uses the default locale, so the decimal separator may be a comma.
            return String.format("%.2f km", distance);
        }

    }

    public String getEmail() {
        return this.mData.optString("email");
    }

    public Boolean getFavorite() {
        return this.favorite;
    }

    public long getFavoritePosition() {
        return this.favoritePosition;
    }

    /**
     * Reads publicId from the JSON, unlike getPublicId, which returns the column value.
     */
    public String getId() {
        return this.mData.optString("publicId");
    }

    public String getImageId() {
        return this.mData.optString("logo");
    }

    public String getImageUrl() {

        String imageUrl = JsonUtils.emptyIfNull(this.getImageId());

        if (imageUrl.isEmpty()) {
            return "";
        } else {
            // The returned string keeps two %d placeholders for the caller to fill with
            // String.format.
            return ApiClient.baseUrl + "resource/thumbnail/" + this.getImageId() + "/%d/%d";
        }
    }

    public JSONObject getJson() {
        return this.mData;
    }

    public String getLastModificationDate() {
        // A missing key gives "0".
        return String.valueOf(this.mData.optInt("lastModificationDate"));
    }

    /**
     * The strict get calls throw when addresses, geolocation, lat or lon is missing, and the catch
     * turns that into null.
     */
    public LatLng getLatLng() {
        try {
            JSONArray addresses = this.mData.getJSONArray("addresses");

            if (addresses.length() == 0) {
                return null;
            }
            JSONObject address = addresses.getJSONObject(0);
            JSONObject gInfo = address.getJSONObject("geolocation");
            return new LatLng(gInfo.getDouble("lat"), gInfo.getDouble("lon"));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getLocales() {
        // Returns an empty array when the key is absent, so callers can loop without a null check.
        if (!this.mData.has("locales")) {
            return new JSONArray();
        }

        return this.mData.optJSONArray("locales");
    }

    public String getLogoAverageColor() {

        String defaultColor = "#202020";
        String color = JsonUtils.emptyIfNull(this.mData.optString("logoAverageColor"));

        // A missing or empty color falls back to the default color string.
        if (color.isEmpty()) {
            color = defaultColor;
        }

        return color;
    }

    public ActivityGroup getMainActivity() {

        // The first activity id counts as the main one, and with no ids group 0 is used.
        // ActivityList must already be created.
        List<Integer> activities = this.getActivitiesIds();

        if (activities.size() > 0) {
            return ActivityList.getInstance().getGroupById(activities.get(0));
        } else {
            return ActivityList.getInstance().getGroupById(0);
        }

    }

    public Category getMainCategory() {

        List<String> categories = this.getCategoriesIds();

        // The first category id is looked up in CategoryList, which returns null if it has no
        // match.
        if (categories.size() > 0) {
            return CategoryList.getInstance().getCategoryById(categories.get(0));
        } else {
            ActivityGroup group = this.getMainActivity();
            // Without categories, the main activity group is wrapped as a Category, with its
            // numeric id turned into the string id.
            return new Category(String.valueOf(group.getId()),
                    group.getName(), group.getColor());
        }

    }

    public String getPhone() {
        return this.mData.optString("tel");
    }

    public String getPublicId() {
        return this.publicId;
    }

    public Boolean getRecent() {
        return this.recent;
    }

    public long getRecentPosition() {
        return this.recentPosition;
    }

    public ThemeColors getTheme() {
        return this.mTheme;
    }

    public String getThemeId() {
        return this.mData.optString("theme");
    }

    public JSONObject getThemeScheme() {
        return this.mData.optJSONObject("themeScheme");
    }

    public String getTitle() {
        String title = this.mData.optString("name");

        if (title == null) {
            return "";
        }
        // A JSON null read through optString arrives as the text "null", so it is mapped to "".
        if (title.equals("null")) {
            return "";
        }

        return title;
    }

    public Boolean hasConfirmedRGPD() {

        // An app whose JSON has no "rgpd" true needs no consent and counts as confirmed. Otherwise
        // the stored flag decides, and a null flag counts as not confirmed.
        if ((this.mData.optBoolean("rgpd", false) == false)) {
            return true;
        }

        if (this.rgpdConfirmed != null) {
            return this.rgpdConfirmed;
        } else {
            return false;
        }
    }

    public Boolean hiddenHeader() {
        return this.mData.optBoolean("hiddenHeader");
    }

    public Boolean hiddenTitleHeader() {
        return this.mData.optBoolean("hiddenTitleHeader");
    }

    public Boolean hiddenTitleMainContent() {
        return this.mData.optBoolean("hiddenTitleMainContent");
    }

    public Boolean isFavorite() {
        return this.getFavorite();
    }

    public Boolean isHeaderAnimated() {
        return this.mData.optBoolean("animatedHeader");
    }

    public Boolean isRecent() {
        return this.getRecent();
    }

    public boolean linkWillAddCalendar(String contentId) {

        JSONObject mContent;
        // Passes track false so this check is never logged. The result is true only when the
        // content exists and its kind is "ce".
        mContent = this.getContent(contentId, false);
        if ((mContent != null)) {

            // Es un enlace a calendario
            String kind = mContent.optString("kind", "");

            if (kind.equals("ce")) {
                return true;
            }
        }

        return false;
    }

    public boolean linkWillBrowse(String contentId) {

        JSONObject mContent;

        mContent = this.getContent(contentId, false);
        if ((mContent != null)) {

            // Es un enlace que se abre en un navegador
            String kind = mContent.optString("kind", "");

            // The result is true only for kind "lk" whose data object has external set to true.
            if (kind.equals("lk")) {

                JSONObject mData;
                mData = mContent.optJSONObject("data");

                // Enlace externo
                if (mData.optBoolean("external")) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean linkWillCall(String contentId) {

        JSONObject mContent;

        mContent = this.getContent(contentId, false);
        if ((mContent != null)) {

            // Es un enlace a llamada
            String kind = mContent.optString("kind", "");

            // The result is true only when the content exists and its kind is "ca".
            if (kind.equals("ca")) {
                return true;
            }
        }

        return false;
    }


    public void save() {
        // Needs AppList to be initialized, and it also broadcasts the list-update notification.
        AppList.getInstance().saveAppInfo(this);
    }

    public void setData(String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            this.mData = jsonData;
            this.data = data;
        } catch (Exception e) {
            // On invalid JSON, mData becomes null while data keeps its previous value.
            this.mData = null;
        }
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
        // Every call restamps the position, even when the value is unchanged, so setting favorite
        // again moves the app to the top of getFavorites.
        this.setFavoritePosition((new Date()).getTime());
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setRecent(Boolean recent) {
        this.recent = recent;
        this.setRecentPosition((new Date()).getTime());
    }

    public void updateRecentPosition() {
        // Moves the app to the front of getRecent without changing its recent flag.
        this.setRecentPosition((new Date()).getTime());
    }

}
