/*
 * Builds a color theme from an app or a single color and uses it to style Android views and HTML
 * templates. A constructor calls applyTheme, which loads a raw JSON theme file chosen by theme
 * name, deep-merges an optional scheme over it, and tints the status bar and toolbar with the
 * theme color. Every styling method then looks up a dotted key such as "basics.backgroundColor"
 * through readValue, which walks the nested JSON sections and returns a hex string. Array entries
 * are computed into colors on first read and written back into the JSON. readColor turns that
 * string into a color int for views, and readHexColor turns it into "#RRGGBB" for templates.
 */
package com.cyvibex.core.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.IdResources;
import app.resources.RawResources;
import app.content.ContactFragment;
import app.ui.AppViewHolder;
import app.host.ToolbarHost;
import app.util.ColorUtils;

import java.io.InputStream;
import java.util.Scanner;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeColors {

    /**
     * These two names are theme file selectors in applyTheme; any other theme name is treated as a
     * color string.
     */
    public static final String lightTheme = "LightColors";
    public static final String darkTheme = "DarkColors";

    /**
     * Either one of the two named themes or a color string such as "#3366CC", which the automatic
     * theme parses and readValue's four-entry arrays adjust.
     */
    private String themeName = null;
    /**
     * Parsed theme JSON; readValue caches computed array colors back into it.
     */
    private JSONObject colors;
    /**
     * Tints the status bar, the toolbar and the header.
     */
    private int color;

    /**
     * A null app gives the light theme with opaque white as its color.
     */
    public ThemeColors(ToolbarHost launcher, App app) {
        // Create the theme based on an app
        if (app != null) {
            String hexColor = app.getLogoAverageColor();

            // The app's theme id becomes the theme name, so it can be either of the named themes
            // or a color string.
            applyTheme(launcher, Color.parseColor(hexColor), app.getThemeId(), app.getThemeScheme());
        }
        else {
            // If the app is null => use light theme
            applyTheme(launcher, Color.WHITE, ThemeColors.lightTheme, null);
        }
    }

    /**
     * A light color gets the light theme file and a dark one gets the dark file; the color itself
     * always becomes the tint.
     */
    public ThemeColors(ToolbarHost launcher, int newColor) {
        // Create the theme based on a color
        applyTheme(launcher, newColor, (ColorUtils.isLight(newColor)) ? ThemeColors.lightTheme : ThemeColors.darkTheme, null);
    }

    private void loadThemeFile(Context context, int resId) {

        InputStream stream = context.getResources().openRawResource(resId);
        // The "\A" delimiter makes the whole resource a single token, so one next() call reads the
        // entire file.
        Scanner s = new Scanner(stream, "utf-8").useDelimiter("\\A");

        // An empty resource leaves colors as it was, while malformed JSON clears it to null.
        if (s.hasNext()){
            // Parse the json theme
            try {
                colors = new JSONObject(s.next());
            }
            catch (JSONException e) {
                colors = null;
            }
        }
        // Closing the Scanner also closes the raw resource stream.
        s.close();
    }

    private void applyTheme(ToolbarHost launcher, int themeColor, String newThemeName, JSONObject themeScheme) {
        // Set the theme color and name
        this.color = themeColor;
        this.themeName = newThemeName;

        // The launcher is cast to Activity both to load resources and to reach the window, so it
        // must be an Activity.
        switch (this.themeName) {
            case ThemeColors.lightTheme:
                // Load the default light theme file
                loadThemeFile((Activity) launcher, RawResources.lights_colors);

                break;

            case ThemeColors.darkTheme:
                // Load the default dark theme
                loadThemeFile((Activity) launcher, RawResources.dark_colors);

                break;
            default:
                // Load the automatic scheme
                loadThemeFile((Activity) launcher, RawResources.automatic);

                // The theme name is the color to use
                this.color = Color.parseColor(this.themeName);

                // For example, a theme name of "#3366CC" loads the automatic file and tints with
                // 0xFF3366CC, overriding the color that was passed in.
                break;
        }

        // If we have a custom themeScheme use it
        if (themeScheme != null) {
            // Keys in the scheme override the file's values, and nested objects are merged key by
            // key instead of being replaced.
            colors = JsonUtils.mergeJson(colors, themeScheme);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Tint the status bar
            Window window = ((Activity) launcher).getWindow();

            // setStatusBarColor only has an effect while this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.color);
        }

        ViewGroup toolbar = launcher.getToolbar();

        // Tint the toolbar
        if (toolbar != null) {
            toolbar.setBackgroundColor(this.color);
            toolbar.setDrawingCacheBackgroundColor(this.color);
        }
    }

    private boolean readBoolean(String key) {

        String value = readValue(key);

        // Only the exact string "true" counts, which is what readValue returns for a true boolean.
        return value.equals("true");
    }

    private int readColor(String key) {

        String hexColor = readValue(key);

        // readValue returns the hex digits without "#", so one is added back here.
        return Color.parseColor("#" + hexColor);
    }

    private String readHexColor(String key) {

        String hexColor = readValue(key);

        // An 8-digit value has the alpha pair in front, so dropping the first two digits gives
        // "#RRGGBB"; for example "80FF0000" becomes "#FF0000".
        return "#" + ((hexColor.length() == 8) ? hexColor.substring(2,8) : hexColor.substring(0, 6));
    }

    private String readValue(String key) {
        // "contents.detailList.cell.titleFontColor" is split into three section names and the
        // value name "titleFontColor".
        StringTokenizer tokens = new StringTokenizer(key, ".");
        JSONObject section = colors;

        // Every token except the last is consumed even after a section is missing; once it is
        // missing, section stays null and the method returns "".
        while (tokens.countTokens() > 1) {
            String sectionName = tokens.nextToken();

            if (section != null) {
                section = section.optJSONObject(sectionName);
            }
        }

        if (section != null) {
            try {
                String valueName = tokens.nextToken();
                Object valueObject = section.get(valueName);
                String rgba;

                if (valueObject instanceof String) {
                    rgba = (String)valueObject;

                    // The last two digits move to the front, so "FF000080" becomes "80FF0000" and
                    // Color.parseColor reads the trailing pair as alpha. A "#"-prefixed 6-digit
                    // value has length 7 and is left as it is.
                    if (rgba.length() == 8) rgba = rgba.substring(6, 8) + rgba.substring(0, 6);

                    return rgba.replace("#", "");

                } else if (valueObject instanceof Boolean) {
                    return ((Boolean)valueObject) ? "true" : "false";

                } else if (valueObject instanceof JSONArray) {
                    JSONArray array = (JSONArray)valueObject;
                    int arraySize = array.length();
                    float alpha = 1.0f;
                    int hsbColor = -1;

                    // Two or three entries read a color from the key in element 1, with alpha from
                    // element 2 (full when absent). Other sizes not handled below give white at
                    // full alpha.
                    switch (arraySize) {
                        case 2:
                        case 3:
                            // Color of another key with an alpha
                            hsbColor = ColorUtils.placeholderColor(readColor(array.getString(1)));
                            alpha = (float)array.optDouble(2, 1.0);
                            break;

                        case 4:
                            // Adjust the theme color
                            hsbColor = ColorUtils.adjustHsv(Color.parseColor(themeName), (float)array.getDouble(2), (float)array.getDouble(1), (float)array.getDouble(0));
                            alpha = (float)array.getDouble(3);
                            break;
                    }

                    rgba = ColorUtils.toHexString(ColorUtils.withAlpha(hsbColor, alpha));

                    // Caching the computed string means later reads of this key take the string
                    // branch and do not recompute.
                    section.put(valueName, rgba);

                    return rgba;
                }

                // Any other value type, such as a number, gives transparent white; readColor
                // parses this as alpha 00.
                return "00FFFFFF";
            }
            catch (Exception error) {
                // A missing value name or an unreadable array element ends here and gives opaque
                // white.
                return "FFFFFF";
            }
        }

        return "";
    }

    public int getTrackColor(int index) {
        // Indexes 10 and above fall back to track color 0, so 3 reads "contents.map.trackColor3"
        // and 12 reads "contents.map.trackColor0".
        int colorIndex = (index < 10) ? index : 0;

        return readColor("contents.map.trackColor" + colorIndex);
    }

    public String applyFontColor(String fontColorTemplate) {
        // The placeholder is replaced with a "#RRGGBB" string without alpha, as readHexColor
        // produces.
        return fontColorTemplate.replace("%@(fontColor)", readHexColor("basics.commonFontColor"));
    }

    public String applyFeedColors(String detailTemplate, App app) {
        return detailTemplate.replace("%@(linksColor)", readHexColor("contents.feedDetail.linksColor"))
                .replace("%@(titleColor)", readHexColor("contents.feedDetail.titleColor"))
                .replace("%@(titleShadowColor)", readHexColor("contents.feedDetail.titleShadowColor"))
                .replace("%@(dateColor)", readHexColor("contents.feedDetail.dateColor"))
                .replace("%@(textColor)", readHexColor("contents.feedDetail.textColor"))
                .replace("%@(average_color)", app.getLogoAverageColor());
    }

    public void styleSeparator(View separatorView) {
        separatorView.setBackgroundColor(readColor("contents.contactForm.separatorLineColor"));
    }

    public void styleCellSeparator(View separatorView, ImageView iconView) {
        separatorView.setBackgroundColor(readColor("contents.detailList.cell.separatorColor"));
        // The icon background uses the separator color so the icon merges with the line.
        iconView.setBackgroundColor(readColor("contents.detailList.cell.separatorColor"));
    }

    public void styleBackgroundAndTitle(View backgroundView, TextView titleView, View separatorView) {
        backgroundView.setBackgroundColor(readColor("basics.backgroundColor"));

        titleView.setTextColor(readColor("basics.commonFontColor"));

        // The separator takes the background color, which makes it blend into the background.
        separatorView.setBackgroundColor(readColor("basics.backgroundColor"));
    }

    public void styleButton(Button button) {
        button.setTextColor(readColor("contents.contactForm.submitButtonFontColor"));
    }

    public void styleCheckBox(CheckBox checkBox) {
        int color = readColor("contents.contactForm.labelFontColor");

        checkBox.setTextColor(color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Checked and unchecked states share one color, so the box keeps the label color in
            // both states.
            ColorStateList colorStateList = new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_checked }, // checked
                        new int[] { -android.R.attr.state_checked }     // not checked
                },
                new int[] {
                        color,
                        color
                }
                );

            checkBox.setButtonTintList(colorStateList);
        }
    }

    public void styleEditText(EditText editText) {
        Drawable drawable = editText.getBackground();

        // The filter changes the existing background drawable, which is then set back on the view.
        drawable.setColorFilter(readColor("contents.contactForm.textBoxBorderColor"), PorterDuff.Mode.SRC_ATOP);

        // setBackground only exists from Jelly Bean on, so older versions use the deprecated
        // setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            editText.setBackgroundDrawable(drawable);
        }
        else {
            editText.setBackground(drawable);
        }
    }

    public void styleChevron(ImageView chevron) {
        Drawable chevronIcon = chevron.getDrawable();

        chevronIcon.setColorFilter(readColor("contents.detailList.cell.chevronTintColor"), PorterDuff.Mode.SRC_ATOP);
    }

    public void styleLogoBackground(LinearLayout layout, App app) {
        String backgroundColor = app.getLogoAverageColor();

        if (backgroundColor.length() != 0) layout.setBackgroundColor(Color.parseColor(backgroundColor));
    }

    public void styleSpinner(Spinner spinner) {
        Drawable drawable = spinner.getBackground();

        drawable.setColorFilter(readColor("contents.contactForm.textBoxBorderColor"), PorterDuff.Mode.SRC_ATOP);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            spinner.setBackgroundDrawable(drawable);
        }
        else {
            spinner.setBackground(drawable);
        }
    }

    public void styleLabel(TextView label) {
        label.setTextColor(readColor("contents.contactForm.labelFontColor"));

        // Index 0 is the left compound drawable, so the label must have one; it is tinted to match
        // the text.
        Drawable drawable = label.getCompoundDrawables()[0];

        drawable.setColorFilter(readColor("contents.contactForm.labelFontColor"), PorterDuff.Mode.SRC_ATOP);
    }

    public void styleContactTitles(TextView mainTitle, TextView topLabel) {
        mainTitle.setTextColor(readColor("contents.contact.titleFontColor"));
        topLabel.setTextColor(readColor("contents.contact.subtitleFontColor"));
    }

    public void styleContactValues(ContactFragment.ContactViewHolder holder) {
        holder.titleView.setTextColor(readColor("contents.contact.headTextFontColor"));
        holder.valueView.setTextColor(readColor("contents.contact.textFontColor"));
    }

    public void styleContactRow(AppViewHolder holder) {
        View container = holder.itemView.findViewById(IdResources.containerView);

        // Expanded rows are styled as section headers with tighter vertical padding, and all other
        // rows are styled as contact cells.
        if (holder.expanded) {
            // Header
            holder.itemView.setBackgroundColor(readColor("contents.detailList.header.backgroundColor"));

            holder.titleView.setTextColor(readColor("contents.detailList.header.titleFontColor"));
            holder.titleView.setShadowLayer(1, 0, 0, readColor("contents.detailList.header.titleFontShadowColor"));

            container.setPadding(10, 2, 10, 2);

        } else {
            // Contact
            holder.titleView.setTextColor(readColor("contents.detailList.cell.titleFontColor"));
            holder.titleView.setShadowLayer(0.5f, 0, 0, readColor("contents.detailList.cell.titleFontShadowColor"));
            // The bold flag keeps the view's current typeface and changes only its style.
            holder.titleView.setTypeface(holder.titleView.getTypeface(), readBoolean("contents.detailList.cell.titleFontBold") ? Typeface.BOLD : Typeface.NORMAL);

            holder.addressView.setTextColor(readColor("contents.detailList.cell.subtitleFontColor"));
            holder.addressView.setShadowLayer(0.5f, 0, 0, readColor("contents.detailList.cell.subtitleFontShadowColor"));

            holder.subtitleView.setTextColor(readColor("contents.detailList.cell.badgeFontColor"));
            holder.subtitleView.setShadowLayer(0.5f, 0, 0, readColor("contents.detailList.cell.badgeBorderColor"));

            Drawable subtitleDrawable = holder.subtitleView.getBackground();

            // The badge background is tinted with the subtitle font color and then set back, using
            // the same version split as styleEditText.
            subtitleDrawable.setColorFilter(readColor("contents.detailList.cell.subtitleFontColor"), PorterDuff.Mode.SRC_ATOP);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.subtitleView.setBackgroundDrawable(subtitleDrawable);
            }
            else {
                holder.subtitleView.setBackground(subtitleDrawable);
            }

            holder.favoriteView.setBackgroundColor(readColor("contents.detailList.cell.separatorColor"));
            container.setPadding(10, 10, 10, 10);

            // The thumbnail drawable is tinted with the chevron color.
            holder.thumbnailView.getDrawable().setColorFilter(readColor("contents.detailList.cell.chevronTintColor"), PorterDuff.Mode.SRC_ATOP);

            holder.itemView.setBackgroundColor(readColor("contents.detailList.cell.backgroundColor"));
        }
    }

    public void applyHeader(RelativeLayout header, ImageView headerImage) {
        // The theme color shows behind the header image, and alone when the app has no image.
        header.setBackgroundColor(this.color);
        // Unlike the other style methods, this one uses the theme color directly instead of a JSON
        // key.
        headerImage.setBackgroundColor(this.color);
    }

    public void styleBackground(View backgroundView) {
        backgroundView.setBackgroundColor(readColor("basics.backgroundColor"));
    }

    public void styleLabelText(TextView label) {
        label.setTextColor(readColor("contents.contactForm.labelFontColor"));
    }

    public void styleCommonText(TextView label) {
        label.setTextColor(readColor("basics.commonFontColor"));
    }

    // The theme name without the hash prefix
    @Override
    public String toString() {
        // A color-named theme such as "#3366CC" gives "3366CC", while the named themes come back
        // unchanged.
        return this.themeName.replace("#", "");
    }
}
