/*
 * Draws a separator: a coloured bar of a given thickness and width fraction, placed left, centre
 * or right inside a container that spans the full item width. Margins, when present, become
 * container padding and narrow the bar.
 */
package app.ui.components;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.content.AppFragment;
import app.geometry.Margins;
import app.util.ColorUtils;

import org.json.JSONObject;

class SeparatorHolder extends ComponentHolder {

    private FrameLayout container;
    private FrameLayout separator;

    private SeparatorHolder(View itemView, AppFragment host) {
        super(itemView, host);
        this.container = (FrameLayout) itemView.findViewById(IdResources.layoutSeparatorContainer);
        this.separator = (FrameLayout) itemView.findViewById(IdResources.layoutSeparator);
    }

    static SeparatorHolder create(ViewGroup viewGroup, AppFragment host) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResources.fragment_layout_component_separator, viewGroup, false);
        return new SeparatorHolder(view, host);
    }

    public void bindData(JSONObject data) {

        /* LAYOUT WIDTH & HEIGHT */

        int height = (int) (data.optInt("height") * 0.5 * getResources().getDisplayMetrics().density);
        int width = data.optInt("layoutParamsWidth");

        // width is a fraction of the item width; 0.5 of 1080 px gives 540 px, truncated by the
        // compound assignment.
        if (data.has("width"))
            width *= data.optDouble("width");

        FrameLayout.LayoutParams layoutParams;

        if (data.has("margin")) {
            Margins margins = getMargin(data);

            // Only when vertical() is positive is the bar narrowed by it and the container padded;
            // otherwise the padding is reset to zero so a recycled holder drops old margins.
            if (margins.vertical() > 0) {
                layoutParams = new FrameLayout.LayoutParams(width - margins.vertical(), height);
                container.setPadding(margins.start, margins.top, margins.end, margins.bottom);
            } else {
                layoutParams = new FrameLayout.LayoutParams(width, height);
                container.setPadding(0, 0, 0, 0);
            }
        } else {
            layoutParams = new FrameLayout.LayoutParams(width, height);
            container.setPadding(0, 0, 0, 0);
        }

        /* LAYOUT BACKGROUND COLOR */

        if (data.has("color")) {
            separator.setBackgroundColor(ColorUtils.parseHexColor(data.optString("color")));
        } else {
            separator.setBackgroundColor(0);
        }

        /* ALIGN */

        if (data.has("align")) {
            // An unknown align value leaves the gravity of the new layout params untouched, while
            // a missing key centres the bar.
            switch (data.optString("align")) {
                case "l": layoutParams.gravity = Gravity.LEFT; break;
                case "c": layoutParams.gravity = Gravity.CENTER_HORIZONTAL; break;
                case "r": layoutParams.gravity = Gravity.RIGHT; break;
            }
        } else {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }

        separator.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(data.optInt("layoutParamsWidth"), FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(frameLayoutParams);
    }
}
