/*
 * Shows a photo component: an optional background image, a tint or background colour, and a title
 * and subtitle drawn as one styled text over the image. When the item gives the image's original
 * size, bindData first installs a flat bitmap in the average colour as the loading placeholder. It
 * then asks the image loader for a server-blurred copy scaled to the cell width. The options
 * builder lives on the holder, so a placeholder set by one bind stays until a later bind replaces
 * or clears it.
 */
package app.ui.components;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.content.AppFragment;
import app.util.ColorUtils;


import com.cyvibex.core.model.ApiClient;

import org.json.JSONObject;

class PhotoHolder extends ComponentHolder {

    /**
     * Caches images in memory and on disk; each call to build() takes whatever placeholder is set
     * at that moment.
     */
    private DisplayImageOptions.Builder defaultImageOptions;
    private RelativeLayout layout;
    private TextView textView;
    private ImageView backgroundView;
    private android.graphics.Bitmap backgroundBitmap;
    private View tintView;

    private PhotoHolder(View itemView, AppFragment host) {
        super(itemView, host);
        this.defaultImageOptions = new DisplayImageOptions.Builder();
        this.defaultImageOptions.cacheInMemory(true);
        this.defaultImageOptions.cacheOnDisk(true);
        this.layout = (RelativeLayout) itemView.findViewById(IdResources.layoutPhoto);
        this.textView = (TextView) itemView.findViewById(IdResources.textView);
        this.backgroundView = (ImageView) itemView.findViewById(IdResources.imageViewBackground);
        this.tintView = itemView.findViewById(IdResources.tintView);
    }

    static PhotoHolder create(ViewGroup viewGroup, AppFragment host) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResources.fragment_layout_component_photo, viewGroup, false);
        return new PhotoHolder(view, host);
    }

    private void showAverageColor(int originalWidth, int originalHeight, String averageColor, int expectedWidth) {
        // The previous placeholder bitmap is recycled before a new one is made, since each bind of
        // a reused holder creates one.
        if (backgroundBitmap != null)
            backgroundBitmap.recycle();

        // Scales the original height to the target width and rounds odd results down to even; for
        // example, 1000 × 501 at width 1080 gives 501 × 1080 / 1000 = 541, stored as 540.
        int h = (originalHeight * expectedWidth / originalWidth);
        h = (h % 2 != 0) ? h - 1 : h;

        backgroundBitmap = Bitmap.createBitmap(expectedWidth, h, Bitmap.Config.RGB_565);
        backgroundBitmap.eraseColor(ColorUtils.parseHexColor(averageColor));

        defaultImageOptions.showImageOnLoading(new BitmapDrawable(getResources(), backgroundBitmap));
    }

    private void loadBlurredImage(int originalWidth, int originalHeight, String image, int radius, int expectedWidth) {
        int h = (originalHeight * expectedWidth / originalWidth);
        h = (h % 2 != 0) ? h - 1 : h;

        // The request path carries the image id, the blur radius and the same even-rounded size as
        // the placeholder, so the loaded image and its placeholder have equal dimensions.
        ImageLoader.getInstance().displayImage(ApiClient.baseUrl + "resource/image_custom_blur/" + image + "/" + radius + "/" + expectedWidth + "/" + h, backgroundView, defaultImageOptions.build());
    }

    private void clearBackground() {
        // Removes an average-colour placeholder left by an earlier bind, for backgrounds that come
        // without a size.
        defaultImageOptions.showImageOnLoading((Drawable) null);
    }

    public void bindData(JSONObject data) {
        int expectedWidth = data.optInt("layoutParamsWidth");

        // Hidden at the start of every bind so a tint from an earlier item does not linger; the
        // tint block below decides again.
        tintView.setVisibility(View.GONE);

        layout.setLayoutParams(new LinearLayout.LayoutParams(expectedWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        /* IMAGE BACKGROUND */

        backgroundView.setVisibility(data.has("background") ? View.VISIBLE : View.GONE);

        if (data.has("background"))
        {            
            if (data.has("backgroundHeight"))
                backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(data.optInt("layoutParamsWidth"), data.optInt("backgroundHeight")));
            else
            {
                backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(data.optInt("layoutParamsWidth"), ViewGroup.LayoutParams.MATCH_PARENT));

                // The three known positions all crop the image to fill the view; any other value
                // fits the whole image inside and lets the view's bounds follow its aspect ratio.
                switch (data.optString("backgroundPosition", "")) {
                    case "t": {
                        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                    }
                    case "m": {
                        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                    }
                    case "b": {
                        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                    }
                    default: {
                        backgroundView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        backgroundView.setAdjustViewBounds(true);
                        break;
                    }
                }
            }

            if (data.has("backgroundImageSize"))
            {
                JSONObject size = data.optJSONObject("backgroundImageSize"),
                        image = size;

                // Must run before loadBlurredImage, because the options built there pick up the
                // placeholder set here.
                showAverageColor(image.optInt("width", 0), image.optInt("height", 0), data.optString("backgroundAverageColor"), expectedWidth);
                loadBlurredImage(image.optInt("width", 0), image.optInt("height", 0), data.optString("background"), data.optInt("backgroundBlurRadius", 0), expectedWidth);
            }
            else
            {
                clearBackground();
            }
        }
        else
        {
            if (data.has("backgroundColor"))
            {
                layout.setBackgroundColor(ColorUtils.parseHexColor(data.optString("backgroundColor")));
            }
            else
            {
                layout.setBackgroundColor(0);
            }
        }

        if (data.has("backgroundTintColor"))
        {
            // Without an image the tint view shows the colour; with an image the colour goes on
            // the layout behind the image and the tint view stays hidden.
            if (!data.has("background"))
            {
                tintView.setVisibility(View.VISIBLE);
                tintView.setBackgroundColor(ColorUtils.parseHexColor(data.optString("backgroundTintColor", "#00000000")));
            }
            else
            {
                layout.setBackgroundColor(ColorUtils.parseHexColor(data.optString("backgroundTintColor", "#00000000")));
                tintView.setVisibility(View.GONE);
            }
        }
        else
        {
            tintView.setVisibility(View.GONE);
        }

        /* TITLE AND SUBTITLE */

        String joint = (!data.optBoolean("textInline", false) && data.has("title") && data.has("subtitle")) ? "\n": " ";
        // The two parts are joined with a newline unless textInline is set or one part is missing;
        // for example, title "A" and subtitle "Bc" give "A\nBc", and a subtitle alone gives " Bc",
        // with an empty title part.
        SpannableString spannableString = new SpannableString((data.has("title") || data.has("subtitle")) ? data.optString("title") + joint + data.optString("subtitle") : "");

        if (data.has("title") || data.has("subtitle")) {
            // The 1.4× bold spans cover only the title part, which is empty when there is no
            // title.
            spannableString.setSpan(new RelativeSizeSpan(1.4f), 0, data.optString("title").length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, data.optString("title").length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (data.has("title")) {
            // Applied on top of the 1.4× span, so a titleFontSize of 2 makes the title 1.4 × 1.2 =
            // 1.68 times the base size.
            spannableString.setSpan(new RelativeSizeSpan(1f + (data.optInt("titleFontSize", 0) / 10f)), 0, data.optString("title").length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (data.has("subtitle")) {
            // Starts after the title and the joint, so for "A\nBc" it covers characters 2 to 4.
            spannableString.setSpan(new RelativeSizeSpan(1f + (data.optInt("subtitleFontSize", 0) / 10f)), data.optString("title").length() + joint.length(), data.optString("title").length() + joint.length() + data.optString("subtitle").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        bindText(textView, data, backgroundView, spannableString, "textColor", "textBackgroundColor", "textPosition", "textAlign", "textMargin", "textPadding", data.optInt("layoutParamsWidth"));

        /* HINT */

        if (data.has("hint")) {
            layout.setContentDescription(data.optString("hint"));
        }

        bindLink(data, layout);
    }
}
