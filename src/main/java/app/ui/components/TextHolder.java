/*
 * Shows a text component. The item's text is escaped of HTML, passed through MarkupFormatter for
 * inline styling, scaled by fontSize and coloured. Alignment, padding, background and link come
 * from the same JSON.
 */
package app.ui.components;

import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.content.AppFragment;
import app.map.MarkupFormatter;
import app.util.ColorUtils;

import org.json.JSONObject;

class TextHolder extends ComponentHolder {

    private TextView textView;

    private TextHolder(View itemView, AppFragment host) {
        super(itemView, host);
        this.textView = (TextView) itemView.findViewById(IdResources.textView);
    }

    static TextHolder create(ViewGroup viewGroup, AppFragment host) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResources.fragment_layout_component_text, viewGroup, false);
        return new TextHolder(view, host);
    }

    public void bindData(JSONObject data) {

        textView.setLayoutParams(new RelativeLayout.LayoutParams(data.optInt("layoutParamsWidth"), ViewGroup.LayoutParams.WRAP_CONTENT));

        if (data.has("align")) {
            switch (data.optString("align")) {
                case "l": textView.setGravity(Gravity.START); break;
                case "c": textView.setGravity(Gravity.CENTER); break;
                case "r": textView.setGravity(Gravity.END); break;
            }
        } else {
            // Alignment is set again on each bind, but an unknown align value keeps whatever
            // gravity the recycled view last had.
            textView.setGravity(Gravity.START);
        }

        /* LAYOUT DEFAULT PADDING */

        applyDefaultPadding(textView, data);

        /* TEXT */

        String text = data.optString("text").replace("\n", "\\n");

        // Newlines are swapped for a backslash followed by n before this step and restored after
        // it, so they survive the HTML step even where fromHtml treats them as whitespace; a
        // backslash-n already in the text also becomes a line break.
        text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                Html.escapeHtml(text) :
                Html.fromHtml(text).toString();

        text = text.replace("\\n", "\n");

        SpannableString spannableString = new MarkupFormatter(text).format();
        // fontSize adds a tenth per unit to the whole text; for example, 2 gives 1.2 times the
        // base size.
        spannableString.setSpan(new RelativeSizeSpan(1f + (data.optInt("fontSize", 0) / 10f)), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        textView.setText(spannableString);

        /* LAYOUT BACKGROUND COLOR */

        if (data.has("backgroundColor")) {
            textView.setBackgroundColor(ColorUtils.parseHexColor(data.optString("backgroundColor")));
        } else {
            textView.setBackgroundColor(0);
        }

        /* TEXT COLOR */

        if (data.has("color")) {
            textView.setTextColor(ColorUtils.parseHexColor(data.optString("color")));
        } else {
            // Without an explicit colour, the app theme's common text style is applied instead.
            getHost().getApp().getTheme().styleCommonText(textView);
        }

        bindLink(data, textView);
    }
}
