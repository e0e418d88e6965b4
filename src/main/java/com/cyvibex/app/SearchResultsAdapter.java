/*
 * Feeds the search grid from the shared ActivityList, with one cell per group coloured by that
 * group's adjusted colour. Groups with no apps cannot be clicked and get a faded background. Cells
 * are recycled: a ResultViewHolder is stored in each new view's tag and read back when the grid
 * passes that view in again.
 */
package com.cyvibex.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ColorUtils;

import com.cyvibex.core.model.ActivityGroup;
import com.cyvibex.core.model.ActivityList;
import com.cyvibex.smartcity.palamos.R;

class SearchResultsAdapter extends BaseAdapter {
    final SearchActivitiesFragment fragment;

    SearchResultsAdapter(SearchActivitiesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return ActivityList.getInstance().getGroups().size();
    }

    @Override
    public ActivityGroup getItem(int i) {
        return ActivityList.getInstance().getGroupAt(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Clicking is refused for groups without apps. Because areAllItemsEnabled returns false,
        // the grid asks about each position.
        return getItem(position).hasApps();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View view;
        SearchActivitiesFragment.ResultViewHolder viewHolder;

        if (convertView == null)
        {
            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.row_grid_search_activity, viewGroup, false);

            // ResultViewHolder is an inner class of the fragment, so it is created through the
            // fragment instance.
            viewHolder = fragment.new ResultViewHolder();
            viewHolder.root = view;
            viewHolder.icon = (ImageView) view.findViewById(R.id.imageView);
            viewHolder.label = (TextView) view.findViewById(R.id.textView);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (SearchActivitiesFragment.ResultViewHolder) convertView.getTag();
            view = convertView;
        }

        ActivityGroup item = getItem(i);

        // The icon is looked up by drawable name in the app's own package; an unknown name yields
        // 0.
        viewHolder.icon.setImageResource(fragment.getResources().getIdentifier(item.getIconName(), "drawable", fragment.getActivity().getPackageName()));
        viewHolder.icon.setColorFilter(ColorUtils.placeholderColor(item.getAdjustedColor()));

        viewHolder.label.setText(item.getLabel());
        viewHolder.label.setTextColor(ColorUtils.placeholderColor(item.getAdjustedColor()));

        viewHolder.root.setBackgroundColor(item.getAdjustedColor());

        // 102 out of 255 is 40% opacity. It is applied to the background drawable only, while
        // groups with apps set the whole view's alpha to 1.
        if (item.hasApps())
            viewHolder.root.setAlpha(1);
        else
            viewHolder.root.getBackground().setAlpha(102);

        return view;
    }
}
