/*
 * Helpers over Android's packed ARGB int colors: picking a placeholder tint from a color's HSV
 * saturation and value, scaling the alpha or HSV channels, parsing and printing hex strings, and a
 * luminance test.
 */
package app.util;

import android.graphics.Color;

public class ColorUtils extends Color {

    /**
     * Nearly white colors map to GRAY. Bright, slightly tinted ones map to DKGRAY or to the color
     * with its saturation halved, e.g. s 0.2 and v 1.0 becomes s 0.1. All others give WHITE.
     */
    public static int placeholderColor(int color) {
        // Adjust color for content placeholder images
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        float s = hsv[1];
        float v = hsv[2];

        // Probably no image or acidentally an image color lower than 100%
        if((v > 0.9f && s < 0.1f) || (v > 0.85f && s < 0.01f))
            return Color.GRAY; // Gray - no image for content
        else if(v > 0.99f && s < 0.15f)
            return Color.DKGRAY;
        else if(v > 0.99f && s < 0.25f)
            return ColorUtils.adjustHsv(color, 0.5f, 1.0f, 1.0f);

        return Color.WHITE;
    }

    public static int withAlpha(int color, float alpha) {
        return ColorUtils.argb(Math.round(ColorUtils.alpha(color) * alpha),
                ColorUtils.red(color),
                ColorUtils.green(color),
                ColorUtils.blue(color));
    }

    public static int adjustHsv(int color, float h, float s, float v) {
        float[] hsv = new float[3];
        ColorUtils.colorToHSV(color, hsv);
        float hue = hsv[0] / 360.0f;
        float saturation = hsv[1];
        float value = hsv[2];

        // Hue is first scaled to 0..1 so that all three factors clamp the same way, e.g. hue 240
        // with h 0.5 becomes 120.
        hue = Math.max(Math.min(hue * h, 1), 0);
        value = Math.max(Math.min(value * v, 1), 0);
        saturation = Math.max(Math.min(saturation * s, 1), 0);

        hsv[0] = hue * 360;
        hsv[1] = saturation;
        hsv[2] = value;

        return ColorUtils.HSVToColor(hsv);
    }

    /**
     * Convert hexadecimal string to color
     * @param hex String ex. #000000
     * @return color integer
     */
    public static int parseHexColor(String hex) {
        hex = hex.replace("#", "");
        // Reorders RRGGBBAA into the AARRGGBB form that parseColor expects, e.g. 11223380 becomes
        // 80112233. Unparseable input yields BLACK.
        if(hex.length() == 8)
            hex = hex.substring(6, 8) + hex.substring(0, 6);

        try {
            return ColorUtils.parseColor("#" + hex);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    public static String toHexString(int color) {
        return String.format("%06X", (0xFFFFFF & color));
    }

    /**
     * Weighted root of the squared channels, where 180 or more counts as light: white gives 255
     * and pure green about 212, both light, while pure red gives about 125, which is dark.
     */
    public static boolean isLight(int rgb){
        if(Color.TRANSPARENT == rgb)
            return true;

        final int[] rgb2 = {
            Color.red(rgb),
            Color.green(rgb),
            Color.blue(rgb)
        };

        // Counting the perceptive luminance - human eye favors green color
        return (int)Math.sqrt(rgb2[0] * rgb2[0] * 0.241 + rgb2[1] * rgb2[1] * 0.691 + rgb2[2] * rgb2[2] * 0.068) >= 180;
    }

}
