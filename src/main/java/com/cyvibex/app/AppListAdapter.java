/*
 * Feeds the rows of an AppListFragment2, reading straight from that fragment's apps list, so a
 * list replaced there shows up after notifyDataSetChanged. getView inflates a row only when no
 * recycled view is offered, keeps its child views in a ViewHolder stored as the row's tag, and on
 * every bind fills the title, distance, background color and a rounded logo sized from the
 * parent's width. Each row's options button sends clicks to the fragment, which finds the row from
 * the position stored in the button's tag.
 */
package com.cyvibex.app;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import com.cyvibex.core.model.App;
import com.cyvibex.core.model.JsonUtils;
import com.cyvibex.smartcity.palamos.R;

import me.grantland.widget.AutofitTextView;

class AppListAdapter extends BaseAdapter {
    /**
     * Owning fragment: its apps field is the data source, and it receives the options-button
     * clicks.
     */
    final AppListFragment2 fragment;

    AppListAdapter(AppListFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // Count and items are read from fragment.apps at call time, so a list the fragment
        // replaces needs no change here.
        return fragment.apps.size();
    }

    @Override
    public App getItem(int position) {
        return fragment.apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position and does not identify the app itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // See if we are able to reuse the view
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.row_list_app, parent, false);

            // Initialize a viewHolder
            holder = new ViewHolder();
            holder.rowView = convertView;
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.titleView = (AutofitTextView) convertView.findViewById(R.id.textView);
            holder.distanceView = (AutofitTextView) convertView.findViewById(R.id.textViewDistance);
            holder.optionsButton = (ImageButton) convertView.findViewById(R.id.buttonOptions);
            // Set once per inflated row; the fragment tells rows apart by the tag written on each
            // bind, not by the listener.
            holder.optionsButton.setOnClickListener(fragment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Written on every bind, reused rows included, because a recycled button would otherwise
        // report the position it was last bound to.
        holder.optionsButton.setTag(position);

        App app = getItem(position);

        String averageColor = app.getLogoAverageColor();

        // An empty color leaves the background as it was; a string Color.parseColor rejects, such
        // as "#12", falls back to black.
        if (!averageColor.isEmpty())
            try {
                holder.rowView.setBackgroundColor(Color.parseColor(averageColor));
            } catch (Exception ignored) {
                holder.rowView.setBackgroundColor(Color.BLACK);
            }

        holder.titleView.setText(JsonUtils.emptyIfNull(app.getTitle()));
        // Row height is one sixth of the list width, e.g. 720 px gives 120 px; the same width and
        // height fill the image URL.
        int width = parent.getWidth();
        int height = (int) (width / 6f);

        holder.rowView.setMinimumHeight(height);

        holder.distanceView.setText(app.getDistance());

        if (!app.getImageUrl().isEmpty()) {
            holder.imageView.setVisibility(View.VISIBLE);

            // The image URL is a format string taking the target width and height
            ImageLoader.getInstance().displayImage(String.format(app.getImageUrl(), width, height), holder.imageView,
                    new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).considerExifParams(true)
                            .displayer(new RoundedBitmapDisplayer(100)).build());
        } else {
            // INVISIBLE rather than GONE, so the logo's space stays in the row layout.
            holder.imageView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Child views of one inflated row, looked up once and kept as the row's tag so recycled rows
     * skip findViewById.
     */
    class ViewHolder {
        public View rowView;
        public AutofitTextView titleView;
        public AutofitTextView distanceView;
        public ImageView imageView;
        public ImageButton optionsButton;
    }
}
