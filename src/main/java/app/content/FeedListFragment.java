/*
 * Shows a feed's items as a list, with the fragment acting as its own ListAdapter over the "items"
 * JSON array. Each row is bound from the item's title, summary or description, publication date,
 * image and link. Display options come from the fragment's data. Tapping a row builds a new
 * content item and passes it to the listener's showContent, either as a feed detail ("fd.Detail")
 * or as an in-app web link ("lk"). Data-set observers are never registered, so the list shows the
 * array as it stood when the adapter was set.
 */
package app.content;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.ui.AppViewHolder;
import app.util.DateUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.cyvibex.core.model.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListFragment extends DetailFragment implements FragmentFactory.Openable, ListAdapter, AdapterView.OnItemClickListener {

    private TextView emptyView;
    /**
     * Null when the data has no "items" array; getCount and onViewCreated treat that as empty.
     */
    private JSONArray items;
    private ListView listView;

    public static FeedListFragment newInstance(JSONObject data, AppFragment listener) {
        FeedListFragment fragment = new FeedListFragment();
        fragment.bind(data, listener);
        fragment.items = fragment.getData().optJSONArray("items");
        return fragment;
    }

    /**
     * Turns line breaks and paragraph ends into newlines before removing all other tags, so the
     * text layout survives. For example, "a<br/>b</p>" becomes "a\nb\n\n", then "a\nb" after trim.
     * Entities such as &amp; are left as they are.
     */
    private String stripHtml(String html) {
        html = html.replaceAll("<\\s*[b|B][r|R]\\s*/?\\s*>","\n");
        html = html.replaceAll("<\\s*/\\s*[p|P]\\s*>","\n\n");
        html = html.replaceAll("<[^>]*>","");
        return html.trim();
    }

    /**
     * Cuts the text at the last space before descriptionLength and appends " [...]"; a limit of 0
     * or a missing limit means no cut. With limit 10 and "hello wonderful world", the first 10
     * characters "hello wond" have their last space at index 5, giving "hello [...]". With no
     * space at all, the cut falls at the limit itself.
     */
    private String truncateDescription(String description) {
        int maxLength = this.getData().optInt("descriptionLength", 0);
        if (maxLength > 0 && maxLength < description.length()) {
            int space = description.substring(0,maxLength).lastIndexOf(" ");
            if (space < 0) {
                space = maxLength;
            }
            description = description.substring(0, space).trim() + " [...]";
        }
        return description;
    }

    /**
     * Returning true makes FragmentFactory hand this object back as the fragment to show, so open
     * is never needed and does nothing.
     */
    @Override
    public Boolean isFragment() {
        return true;
    }

    @Override
    public void open(Activity activity) { }

    /* Implementation of ListAdapter */

    @Override
    public boolean areAllItemsEnabled() {
        // Rows without a link are disabled (see isEnabled), so not all items are enabled.
        return false;
    }

    @Override
    public int getCount() {
        return items != null ? items.length() : 0;
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null for a position past the end or for an entry that is not a JSON object.
        return items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder viewHolder = null;
        // Rows are recycled: a new row is inflated only when none is offered, and its child views
        // are looked up once and kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(LayoutResources.row_detail_list_item, parent, false);
            viewHolder = new AppViewHolder();
            viewHolder.itemView = convertView;
            viewHolder.iconView = (ImageView) convertView.findViewById(IdResources.imageView);
            viewHolder.titleView = (TextView) convertView.findViewById(IdResources.textViewTitle);
            viewHolder.subtitleView = (TextView) convertView.findViewById(IdResources.textViewTag);
            viewHolder.addressView = (TextView) convertView.findViewById(IdResources.textViewDescription);
            // The holder's fields are reused for this layout: description in addressView,
            // separator in favoriteView and link icon in thumbnailView.
            viewHolder.favoriteView = (View) convertView.findViewById(IdResources.separator);
            viewHolder.thumbnailView = (ImageView) convertView.findViewById(IdResources.imageViewLink);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) convertView.getTag();
        }

        JSONObject item = this.getItem(position);

        /* Description */

        String Description = item.has("summary") ? item.optString("summary") : item.optString("description");
        // A summary wins over the description whenever the key exists, even if it is empty. The
        // text is then stripped of tags and shortened, and empty text hides the view.
        Description = truncateDescription(stripHtml(JsonUtils.emptyIfNull(Description)));
        viewHolder.addressView.setVisibility(Description.isEmpty() ? View.GONE : View.VISIBLE);
        viewHolder.addressView.setText(Description);

        /* Date */

        long when = (long) item.optDouble("pubDate");
        // pubDate is read as a number and cast to long; a missing value gives NaN, which casts to
        // 0. The date is shown only when displayPubDate is set: "d" gives the date, "t" the time,
        // and anything else both.
        if (this.getData().optBoolean("displayPubDate")) {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            String when2display = this.getData().optString("pubDateDisplay");
            switch (when2display) {
                case "d":
                    viewHolder.subtitleView.setText(DateUtils.formatDate(when));
                    break;
                case "t":
                    viewHolder.subtitleView.setText(DateUtils.formatTime(when));
                    break;
                default:
                    viewHolder.subtitleView.setText(DateUtils.formatDateTime(when));
                    break;
            }
        } else {
            viewHolder.subtitleView.setVisibility(View.GONE);
        }

        /* Title */

        String title = stripHtml(JsonUtils.emptyIfNull(item.optString("title")));
        // An empty title is GONE when the date line is shown, and INVISIBLE otherwise so it keeps
        // its space in the row.
        viewHolder.titleView.setVisibility(title.isEmpty() ? (this.getData().optBoolean("displayPubDate") ? View.GONE : View.INVISIBLE) : View.VISIBLE);
        viewHolder.titleView.setText(title);

        /* Link button */

        viewHolder.thumbnailView.setVisibility(this.isEnabled(position) ? View.VISIBLE : View.INVISIBLE);

        /* Image */

        String image = JsonUtils.emptyIfNull(item.optString("image"));
        // An image loads only when the item has one and displayImages is set. Otherwise the view
        // is GONE, so a recycled row does not show an earlier image.
        if (!image.isEmpty() && this.getData().optBoolean("displayImages")) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(image, viewHolder.iconView);
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
        }

        /* Separator */

        viewHolder.favoriteView.setVisibility(View.VISIBLE);

        /* Theming */

        this.getListener().getApp().getTheme().styleContactRow(viewHolder);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty; the empty state is handled by emptyView in onViewCreated
        // instead.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        JSONObject item = this.getItem(position);
        // A row is clickable only when its link is non-empty; getView also uses this check to show
        // the link icon.
        return !JsonUtils.emptyIfNull(item.optString("link")).isEmpty();
    }

    /* Implementation of DetailFragment */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.fragment_detail_list, container, false);
        listView = (ListView)view.findViewById(IdResources.listView);
        emptyView = (TextView)view.findViewById(IdResources.textViewNoItems);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        JSONObject item2show = getItem(position);
        JSONObject newData = new JSONObject();
        JSONObject newItem = new JSONObject();
        try {
            // With displayDetailView, the item itself becomes the detail data, and the list's date
            // settings are written into it. This changes the object inside the items array.
            // Otherwise a web link item is built from the link and title, to be shown in-app with
            // controls.
            if (this.getData().optBoolean("displayDetailView")) {
                newData.put("id", item2show.optString("link"));
                newData.put("kind", "fd.Detail");
                // include metadata in data
                item2show.put("pubDateDisplay", this.getData().optString("pubDateDisplay"));
                item2show.put("displayPubDate", this.getData().optBoolean("displayPubDate"));
                newData.put("data", item2show);
            } else {
                newData.put("id", item2show.optString("link"));
                newData.put("kind", "lk");
                newItem.put("url", item2show.optString("link"));
                newItem.put("external", false);
                newItem.put("hideControls", false);
                newItem.put("title", item2show.optString("title"));
                newData.put("data", newItem);
            }
        } catch (JSONException e) {        }
        getListener().showContent(newData);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty label shows when items are missing or the array has no entries.
        emptyView.setVisibility(items != null && items.length() > 0 ? View.GONE : View.VISIBLE);
        this.getListener().getApp().getTheme().styleCommonText(emptyView);
        // Adapter and click listener are attached only here, after onCreateView has found the
        // views.
        listView.setAdapter(FeedListFragment.this);
        listView.setOnItemClickListener(FeedListFragment.this);
    }

    /* Ignored implementation */

    @Override
    public void registerDataSetObserver(DataSetObserver observer) { }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) { }
}
