/*
 * Lays out a grid of image buttons from a JSON component description inside a recycler list item.
 * bind reads size, alignment, margins, column count and items, splits the items into rows by their
 * colspan, pads short rows with empty cells, and adds each row either as a weighted LinearLayout
 * or, when spans are used without alignment, as a one-row TableLayout. Both row builders call
 * createButton, which loads the item's image through the shared ImageLoader at a width scaled from
 * its span and attaches the item's link through the base holder.
 */
package app.ui.components;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.content.AppFragment;
import app.geometry.Margins;
import app.util.ColorUtils;

import com.cyvibex.core.model.ApiClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

class ButtonsHolder extends ComponentHolder {

    private LinearLayout buttonsLayout;

    private ButtonsHolder(View itemView, AppFragment host) {
        super(itemView, host);
        buttonsLayout = itemView.findViewById(IdResources.layoutButtons);
    }

    /**
     * The image width is the item's share of the layout width: colspan times layoutParamsWidth
     * times scaleFactor, divided by the column count; span 1 of 1080 in 2 columns at factor 1
     * gives 540. A null settings object leaves a bare transparent button with no image, hint or
     * link.
     */
    private ImageButton createButton(JSONObject settings, int baseWidth, boolean adjustViewBounds, double scaleFactor, int layoutParamsWidth) {

        ImageButton button = new ImageButton(getContext());
        button.setPadding(0, 0, 0, 0);
        button.setAdjustViewBounds(true);
        button.setBackgroundColor(Color.TRANSPARENT);

        if (settings != null) {
            // Items without a hint get a non-breaking space as their description.
            button.setContentDescription(settings.has("hint") ? settings.optString("hint") : "\u00A0");
            int unitWidth = (int) ((double) (settings.optInt("colspan", 1) * layoutParamsWidth) * scaleFactor / baseWidth);
            if (settings.has("image")) {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);
                builder.cacheOnDisk(true);
                JSONObject imageSize = settings.optJSONObject("imageSize");
                // The placeholder keeps the image's aspect ratio at that width, so the row does
                // not jump when the image arrives: 200x100 at 540 wide gives 540x270. The image is
                // requested at the same width. Without a usable size it is one pixel, as for
                // filler cells.
                int placeholderHeight = imageSize == null || imageSize.optInt("width", 0) == 0 ? 0 : imageSize.optInt("height", 0) * unitWidth / imageSize.optInt("width", 0);
                Bitmap bitmap = placeholderHeight > 0 ? Bitmap.createBitmap(unitWidth, placeholderHeight, Bitmap.Config.ALPHA_8) : Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                builder.showImageOnLoading(new BitmapDrawable(getContext().getResources(), bitmap));
                ImageLoader.getInstance().displayImage(ApiClient.baseUrl + "resource/image/" + settings.optString("image") + "/" + unitWidth, button, builder.build());
            } else {
                Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                button.setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
            }
            // Only fixed-size buttons at scale 1 are fitted to the view; otherwise the image is
            // centered without scaling.
            button.setScaleType(adjustViewBounds && scaleFactor == 1 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER);
            bindLink(settings, button);
        }

        return button;

    }

    /**
     * Every button in the row shares the same height, margins and weight; with weight 1 the spare
     * width is split evenly, while weight 0 lets the row's gravity place the buttons.
     */
    private LinearLayout createRow(JSONArray items, int margin, int vMargin, int height, int weight, int gravity, int baseWidth, double scaleFactor, boolean adjustViewBounds, int layoutParamsWidth) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(gravity);

        for (int i = 0; i < items.length(); i++) {
            ImageButton button = createButton(items.optJSONObject(i), baseWidth, adjustViewBounds, scaleFactor, layoutParamsWidth);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, weight);
            layoutParams.setMargins(margin, vMargin, margin, vMargin);
            button.setLayoutParams(layoutParams);
            linearLayout.addView(button);
        }
        return linearLayout;
    }

    @SuppressWarnings("SameParameterValue")
    private TableLayout createTable(JSONArray items, int margin, int vMargin, int height, int baseWidth, double scaleFactor, boolean adjustViewBounds, int layoutParamsWidth) {
        TableLayout tableLayout = new TableLayout(getContext());

        TableRow tableRow = new TableRow(getContext());

        tableLayout.setStretchAllColumns(true);

        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            ImageButton button = createButton(item, baseWidth, adjustViewBounds, scaleFactor, layoutParamsWidth);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, height);
            layoutParams.setMargins(margin, vMargin, margin, vMargin);
            button.setLayoutParams(layoutParams);
            // Unlike createRow, this reads item directly, so every entry must be an object; filler
            // cells are empty objects and default to span 1.
            if (item.optInt("colspan", 1) > 1) {
                layoutParams.span = item.optInt("colspan");
            }
            button.setLayoutParams(layoutParams);
            tableRow.addView(button);
        }
        tableLayout.addView(tableRow);

        return tableLayout;
    }

    static ButtonsHolder create(ViewGroup parent, AppFragment host) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.fragment_layout_component_buttons, parent, false);
        return new ButtonsHolder(view, host);
    }

    public void bind(JSONObject data) {
        try {

            // Holders are reused by the recycler, so rows from the previous bind are removed
            // first.
            buttonsLayout.removeAllViewsInLayout();
            buttonsLayout.setBackgroundColor(ColorUtils.parseHexColor(data.optString("backgroundColor", "#00000000")));

            String size = data.optString("size");

            Margins margins = getMargin(data);

            int layoutParamsWidth = data.optInt("layoutParamsWidth");

            int columns = data.optInt("columns", 0);

            String align = data.optString("align");

            int gravity = Gravity.NO_GRAVITY;
            int weight = 1;

            // Any known alignment drops the weight to 0, so buttons keep their own width and
            // gravity places them; without one, each button gets weight 1 and the buttons share
            // the row evenly.
            switch (align) {
                case "l":
                    gravity = Gravity.START;
                    weight = 0;
                    break;
                case "c":
                    gravity = Gravity.CENTER;
                    weight = 0;
                    break;
                case "r":
                    gravity = Gravity.END;
                    weight = 0;
                    break;
            }

            buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(data.optInt("layoutParamsWidth"), ViewGroup.LayoutParams.WRAP_CONTENT));
            setPadding(buttonsLayout, data);

            int margin = margins.horizontal() / 4;
            int vMargin = margins.vertical() / 4;

            int buttonSize = 0;

            // Sizes l, m and s mean 80, 50 and 35 dp, turned into pixels by the display density,
            // so m at density 2 gives 100 px; any other size leaves the height as WRAP_CONTENT.
            if (size != null) {
                switch (size) {
                    case "l":
                        buttonSize = 80;
                        break;
                    case "m":
                        buttonSize = 50;
                        break;
                    case "s":
                        buttonSize = 35;
                        break;
                }
            }

            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (buttonSize > 0) {
                height = (int) (buttonSize * getResources().getDisplayMetrics().density);
            }

            JSONArray items = data.optJSONArray("items");
            if (items != null) {
                // When square buttons of this height plus padding and margins would overflow the
                // width, weight is forced back to 1 so the buttons shrink to share the row; 4
                // items of 100 px with 10 px margins need 450 px plus padding.
                weight = buttonsLayout.getPaddingLeft() + buttonsLayout.getPaddingRight() + items.length() * height + (items.length() + 1) * margin > layoutParamsWidth ? 1 : weight;

                boolean hasColspan = false;
                int colspan = 0;
                for (int i = 0; i < items.length(); i++) {
                    // The total span decides the row count, and any span above 1 marks the layout
                    // as needing table rows.
                    int span = ((JSONObject) items.opt(i)).optInt("colspan", 1);
                    colspan += span;
                    if (span > 1) {
                        hasColspan = true;
                    }
                }

                // Row count is the total span over columns, rounded up: 4 spans in 3 columns make
                // 2 rows. With 0 columns every item goes in one row, and at least one row is
                // always made.
                int rows = columns == 0 ? 1 : (int) Math.ceil(1f * colspan / columns);
                // Zero columns becomes the item count, so all items fit in the single row computed
                // above.
                columns = columns == 0 ? items.length() : columns;
                rows = rows == 0 ? 1 : rows;
                for (int r = 1, i = 0; r <= rows; r++) {
                    JSONArray rowItems = new JSONArray();
                    // fill the row until its column spans reach the column count
                    int rowSpan = 0;
                    // i carries on from the previous row, and an item may push rowSpan past the
                    // column count; spans 2 and 2 in 3 columns both land in one row, with a total
                    // of 4.
                    for (; rowSpan < columns && items.optJSONObject(i) != null; i++) {
                        rowSpan += ((JSONObject) items.opt(i)).optInt("colspan", 1);
                        rowItems.put(items.optJSONObject(i));
                    }

                    // Short rows are padded with empty objects, one per missing column, which
                    // createButton turns into blank transparent cells so the grid stays aligned.
                    if (rowSpan < columns) {
                        for (; rowSpan < columns; rowSpan++) {
                            rowItems.put(new JSONObject());
                        }
                    }

                    // Setting align always selects the weighted row, even when items have spans,
                    // so a span then only widens the requested image, not the cell.
                    if (!hasColspan || data.has("align")) {
                        buttonsLayout.addView(createRow(rowItems, margin, vMargin, height, weight, gravity, columns, data.optDouble("scaleFactor", 1), size != null, layoutParamsWidth));
                    } else {
                        buttonsLayout.addView(createTable(rowItems, margin, vMargin, height, columns, data.optDouble("scaleFactor", 1), size != null, layoutParamsWidth));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
