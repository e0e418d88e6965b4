/*
 * Base view holder for JSON-driven list components, giving subclasses shared helpers that turn
 * JSON spacing, text styling and link settings into view properties. It keeps the hosting fragment
 * and uses that fragment's activity as its context. Padding and insets are read from an object
 * whose vertical and horizontal defaults are overridden by per-side keys, then scaled from dp to
 * pixels. bindLink stores a link on the view as its tag, opens it through the host on click, and
 * fades the view while it is pressed.
 */
package app.ui.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.content.AppFragment;
import app.geometry.Margins;
import app.util.ColorUtils;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
class ComponentHolder extends RecyclerView.ViewHolder {

    private AppFragment host;

    private Context context;

    ComponentHolder(View itemView, AppFragment host) {
        super(itemView);
        this.host = host;
        context = host.getActivity();
    }

    /**
     * Per-side keys win over vertical and horizontal, which win over 0, so {vertical:4, top:10}
     * gives top 10 and bottom 4. The default adds 9 dp to each side unless absolutePadding is
     * true, and the dp values are converted to pixels by truncation.
     */
    private void applyPadding(View view, JSONObject data, String kPadding, Boolean defaultPadding) {
        int paddingTop = 0, paddingRight = 0, paddingBottom = 0, paddingLeft = 0;
        if (data.has(kPadding)) {
            JSONObject padding = data.optJSONObject(kPadding);
            int paddingVertical = padding.optInt("vertical", 0);
            int paddingHorizontal = padding.optInt("horizontal", 0);
            paddingTop = padding.optInt("top", paddingVertical);
            paddingRight = padding.optInt("right", paddingHorizontal);
            paddingBottom = padding.optInt("bottom", paddingVertical);
            paddingLeft = padding.optInt("left", paddingHorizontal);
        }
        if (defaultPadding && !data.optBoolean("absolutePadding")) {
            paddingTop += 9;
            paddingRight += 9;
            paddingBottom += 9;
            paddingLeft += 9;
        }
        float density = getResources().getDisplayMetrics().density;
        view.setPadding((int) (paddingLeft * density), (int) (paddingTop * density), (int) (paddingRight * density), (int) (paddingBottom * density));
    }

    /**
     * Uses the same precedence as applyPadding but adds no default, and the result is already in
     * pixels; left and right fill start and end, so {horizontal:8} at density 2 gives 16 for both.
     */
    private Margins readInsets(JSONObject data, String kInsets) {
        Margins margins = new Margins();
        if (data.has(kInsets)) {
            JSONObject insets = data.optJSONObject(kInsets);
            margins.bottom = insets.optInt("vertical", 0);
            margins.top = margins.bottom;
            margins.end = insets.optInt("horizontal", 0);
            margins.start = margins.end;
            margins.top = insets.optInt("top", margins.top);
            margins.end = insets.optInt("right", margins.end);
            margins.bottom = insets.optInt("bottom", margins.bottom);
            margins.start = insets.optInt("left", margins.start);
        }
        float density = getResources().getDisplayMetrics().density;
        margins.top = (int) (margins.top * density);
        margins.end = (int) (margins.end * density);
        margins.bottom = (int) (margins.bottom * density);
        margins.start = (int) (margins.start * density);
        return margins;
    }

    AppFragment getHost() {
        return host;
    }

    Margins getMargin(JSONObject data) {
        return readInsets(data, "margin");
    }

    Margins getInsets(JSONObject data, String kInsets) {
        return readInsets(data, kInsets);
    }

    void setPadding(View view, JSONObject data) {
        applyPadding(view, data, "padding", false);
    }

    void bindText(TextView textView, JSONObject data, View anchor, SpannableString spannedText, String kColor, String kBackgroundColor, String kTextVAlign, String kTextAlign, String kMargin, String kPadding, int width) {

        // textWidth is a fraction of the given width, so 0.5 of 600 gives 300.
        if (data.has("textWidth")) {
            width = (int) (width * data.optDouble("textWidth"));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Vertical alignment applies only when there is an anchor, and "b" aligns to the anchor's
        // bottom edge rather than the parent's; -1 is RelativeLayout.TRUE.
        if (anchor != null && data.has(kTextVAlign)) {
            switch (data.optString(kTextVAlign)) {
                case "t":
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                    break;
                case "m":
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    break;
                case "b":
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, anchor.getId());
                    break;
            }
        }
        if (data.has(kTextAlign)) {
            switch (data.optString(kTextAlign)) {
                case "l":
                    textView.setGravity(Gravity.START);
                    break;
                case "c":
                    textView.setGravity(Gravity.CENTER);
                    break;
                case "r":
                    textView.setGravity(Gravity.END);
                    break;
            }
        } else {
            textView.setGravity(Gravity.START);
        }


        Margins margins = getInsets(data, kMargin);
        params.setMargins(margins.start, margins.top, margins.end, margins.bottom);
        // Text always gets the 9 dp default padding unless absolutePadding is set.
        applyPadding(textView, data, kPadding, true);

        textView.setText(spannedText);

        if (data.has(kBackgroundColor)) {
            textView.setBackgroundColor(ColorUtils.parseHexColor(data.optString(kBackgroundColor)));
        } else {
            textView.setBackgroundColor(Color.TRANSPARENT);
        }
        // Without an explicit color, the app theme styles the text.
        if (data.has(kColor)) {
            textView.setTextColor(ColorUtils.parseHexColor(data.optString(kColor)));
        } else {
            getHost().getApp().getTheme().styleCommonText(textView);
        }

        textView.setLayoutParams(params);

    }

    /**
     * The link id travels in the view tag so the click lambda can read it back; views without a
     * link get their click and touch listeners cleared, which matters for recycled views.
     */
    void bindLink(JSONObject data, View view) {
        View.OnTouchListener touchFade = null;
        if (data.has("link")) {
            view.setTag(data.optString("link"));
            view.setOnClickListener(v -> getHost().showContentById((String)v.getTag()));
            touchFade = touchListener;
        } else {
            view.setOnClickListener(null);
        }
        view.setOnTouchListener(touchFade);
    }

    private View.OnTouchListener touchListener = this::onTouchFade;
    /**
     * Fades to half opacity on press and back to full on release or cancel, and setFillAfter keeps
     * the end state; returning false lets the click listener still receive the touch.
     */
    boolean onTouchFade(View view, MotionEvent event) {
        float alpha = -1;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            alpha = 0.5f;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            alpha = 1f;
        }
        if (alpha >= 0) {
            AlphaAnimation animation = new AlphaAnimation(view.getAlpha(), alpha);
            animation.setDuration(150);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
        return false;
    }

    Context getContext() {
        return context;
    }

    void applyDefaultPadding(View view, JSONObject settings) {
        applyPadding(view, settings, "padding", true);
    }

    Resources getResources() {
        return this.getContext().getResources();
    }

}
