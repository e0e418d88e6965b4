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
import app.resources.ResourceIds;
import app.ui.AppViewHolder;

import com.cyvibex.core.model.JsonUtils;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.core.model.VisibilityFilter;

import org.json.JSONArray;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a list from list data
 */
public class DetailListFragment extends DetailFragment implements FragmentFactory.Openable, ListAdapter,AdapterView.OnItemClickListener {
  /**
   * List adapter for detail view, all data is provided by the adapter to fill the list.
   * 
   * Each row of the adapter provides:
   * 
   * String(title)  | String(subtitle) | String(right) | boolean(header) | String(image) | String(link)
   * 
   */
  private JSONArray items;  
  //Empty view when there are no elements
  private TextView noItemsView;
  //List 
  private ListView listView;
  /**
   * Creates a new instance of a detail list fragment
   */
  public static DetailListFragment newInstance(JSONObject data, AppFragment listener) {
    DetailListFragment fragment=new DetailListFragment();
    fragment.bind(data, listener);    
    VisibilityFilter visibilityFilter = VisibilityFilter.getInstance(listener.getActivity().getApplicationContext());
    fragment.items = visibilityFilter.filterVisible(fragment.getData().optJSONArray("items"));    
    //If list is not correct data creates an empty list
    if (fragment.items==null) {
      fragment.items = new JSONArray();
    }
    return fragment;      
  }
  
  @Override
  public Boolean isFragment() {
    return true;
  }
  
  @Override
  public void open(Activity parent) {
  
  }
  
  //region ListAdapter Interface Methods
  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    //Given an index returns if item is enabled depending on its link value
    return !JsonUtils.emptyIfNull(getItem(position).optString("link")).isEmpty();
  }

  @Override
  public int getCount() {
    return items != null ? items.length() : 0;
  }

  @Override
  public JSONObject getItem(int position) {    
    return items.optJSONObject(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    return 1;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    android.view.View view;    
    AppViewHolder holder;
    if (convertView == null) {
      // inflate the layout
      view = LayoutInflater.from(getActivity()).inflate(LayoutResources.row_detail_list_item, parent, false);
      // configure view holder
      holder =new AppViewHolder();             	
      holder.itemView=view;
      holder.iconView = (ImageView)view.findViewById(IdResources.imageView);
      holder.titleView = (TextView)view.findViewById(IdResources.textViewTitle);
      holder.subtitleView = (TextView)view.findViewById(IdResources.textViewTag);
      holder.addressView = (TextView)view.findViewById(IdResources.textViewDescription);
      holder.favoriteView=(View)view.findViewById(IdResources.separator);
      holder.thumbnailView = (ImageView)view.findViewById(IdResources.imageViewLink);
      view.setTag(holder);
    } else {
      //If view assigned retrieves view holder
      holder = (AppViewHolder) convertView.getTag();
      view =convertView;
    }
    //Retrieve item from list
    JSONObject item = getItem(position);
    //Updates subtitle
    String subtitle=JsonUtils.emptyIfNull(item.optString("subtitle"));
    holder.addressView.setVisibility(subtitle.isEmpty()?View.GONE:View.VISIBLE);
    holder.addressView.setText(subtitle);
    //Right subtitle
    String right=JsonUtils.emptyIfNull(item.optString("right"));
    if(!right.isEmpty()){
      holder.subtitleView.setVisibility(View.VISIBLE);
      holder.subtitleView.setText(right);
    } else holder.subtitleView.setVisibility(View.GONE);
    //Hides title if empty and right aligned tag is present
    String title=JsonUtils.emptyIfNull(item.optString("title"));
    holder.titleView.setVisibility(title.isEmpty()?right.isEmpty()?View.GONE:View.INVISIBLE:View.VISIBLE);
    holder.titleView.setText(title);    
    //Shows a link icon depending on the kind of link
    if(isEnabled(position)){
      holder.thumbnailView.setVisibility(View.VISIBLE);
      String link=getItem(position).optString("link");
      if(getListener().getApp().linkWillCall(link))
        holder.thumbnailView.setImageResource(ResourceIds.ic_row_call);
      else if(getListener().getApp().linkWillBrowse(link))
        holder.thumbnailView.setImageResource(ResourceIds.ic_row_external);
      else if(getListener().getApp().linkWillAddCalendar(link))
        holder.thumbnailView.setImageResource(ResourceIds.ic_row_calendar_event);
      else holder.thumbnailView.setImageResource(ResourceIds.ic_row_link);
    } else holder.thumbnailView.setVisibility(View.INVISIBLE);
    // Load image in the background
    String image=JsonUtils.emptyIfNull(item.optString("image"));
    if (!image.isEmpty()) {
      holder.iconView.setVisibility(View.VISIBLE);
      int height = holder.iconView.getLayoutParams().height;	
      int width = holder.iconView.getLayoutParams().width;
      ImageLoader.getInstance().displayImage(ApiClient.baseUrl + "resource/thumbnail_shadow/" + image + "/" + width + "/" + height + "/" + getListener().getApp().getTheme().toString(), holder.iconView);      
    } else  holder.iconView.setVisibility(View.GONE);      
    //Update headers with their special look and feel and remove element separator
    holder.expanded=item.optBoolean("header");
    if(holder.expanded){
    	holder.favoriteView.setVisibility(View.GONE);
    	//Changes header look and feel
	    	holder.iconView.setVisibility(View.GONE);
	    holder.addressView.setVisibility(View.GONE);
	    holder.thumbnailView.setVisibility(View.GONE);
    } else holder.favoriteView.setVisibility(View.VISIBLE);    
    //Translate view based on theme color
    getListener().getApp().getTheme().styleContactRow(holder);
    return view;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
  //endregion
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    View rootView = inflater.inflate(LayoutResources.fragment_detail_list, container, false);
    // The adapter provides the list items
    listView = (ListView) rootView.findViewById(IdResources.listView);
    // Empty list placeholder
    noItemsView = (TextView)rootView.findViewById(IdResources.textViewNoItems);
	// shows the placeholder only when there are no items
	noItemsView.setVisibility(items != null && (items.length()>0) ? View.GONE : View.VISIBLE);    
    return rootView;
  } 
  
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Setup views
    getListener().getApp().getTheme().styleCommonText(noItemsView);
    listView.setAdapter(this);
    listView.setOnItemClickListener(this);
  }
  
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    //Retrieves link for the selected list item
    JSONObject item = getItem(position);
    //Opens the item link
    getListener().showContentById(item.optString("link"));
  }
  
}
