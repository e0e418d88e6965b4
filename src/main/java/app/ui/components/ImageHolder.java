/*
 * Shows one row icon chosen from the RESOURCE value in the bound JSON, tinted with COLOR or
 * otherwise styled by the app theme. create builds the ImageView itself as the item view, so the
 * holder's item view and imageView are the same object.
 */
package app.ui.components;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.ResourceIds;
import app.content.AppFragment;
import app.util.ColorUtils;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
class ImageHolder extends ComponentHolder {

    private ImageView imageView;

    private ImageHolder(View itemView, AppFragment host) {
        super(itemView, host);

        this.imageView = (ImageView)itemView;
    }

    static ImageHolder create(ViewGroup parent, AppFragment host) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ImageHolder(imageView, host);
    }

    public void bind(JSONObject data) {

        // A missing or unmatched RESOURCE value falls back to the link icon.
        if (data.optInt("RESOURCE") == ResourceIds.ic_row_call) {
            imageView.setImageResource(ResourceIds.ic_row_call);
        } else if (data.optInt("RESOURCE") == ResourceIds.ic_row_external) {
            imageView.setImageResource(ResourceIds.ic_row_external);
        } else if (data.optInt("RESOURCE") == ResourceIds.ic_row_calendar_event) {
            imageView.setImageResource(ResourceIds.ic_row_calendar_event);
        } else {
            imageView.setImageResource(ResourceIds.ic_row_link);
        }

        if (data.has("COLOR") && data.optString("COLOR") != null) {
            // SRC_ATOP paints the color over the drawable's opaque pixels while keeping its shape.
            this.imageView.getDrawable().setColorFilter(ColorUtils.parseHexColor(data.optString("COLOR")), PorterDuff.Mode.SRC_ATOP);
        } else {
            getHost().getApp().getTheme().styleChevron(imageView);
        }
    }
}
