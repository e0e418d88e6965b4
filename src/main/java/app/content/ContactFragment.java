/*
 * Builds a contact card from the bound JSON data: a header with the full name and organization,
 * and a list with one row per non-empty contact field. Each row may carry an Intent that opens a
 * browser, dialer, mail sender or map. The fragment is its own ListAdapter and item-click
 * listener, so the items list filled in onCreateView feeds getCount, getView, isEnabled and
 * onItemClick. newInstance must run first, since bind supplies getData and the listener, and it
 * sets app, which getView reads. An options-menu action, enabled in onResume, passes the same data
 * to the system new-contact screen.
 */
package app.content;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.smartcity.palamos.R;
import app.resources.IdResources;
import app.resources.LayoutResources;

import com.cyvibex.core.model.App;
import com.cyvibex.core.model.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows an organization contact list.
 */
public class ContactFragment extends DetailFragment implements FragmentFactory.Openable, AdapterView.OnItemClickListener, ListAdapter {

	/**
	 * One list row: label is the left-hand title, value is the raw field text, and intent is the
	 * action started on tap, or null for a plain row that stays disabled.
	 */
	class ContactItem{
		ContactItem(String _label,String _value,Intent _intent){
			label=_label;value=_value;intent=_intent;
		 }
		public String label;
		public String value;
		public Intent intent;
		public Boolean hasIntent(){
			return intent!=null;
		}
	}

	/**
	 * Caches a row's views on the inflated view's tag, so getView can skip findViewById when
	 * ListView hands back a recycled row.
	 */
	public class ContactViewHolder {
		public TextView titleView, valueView;
		public FrameLayout separatorLayout;
	}	

	// Holds the entire items list.
	private List<ContactItem> items;	
	//Contact list
	private ListView listView;
	//Title and subtitle
	private TextView titleView,subtitleView;
	//Organization logo
	private ImageView logoView;	
	//Parent app
	private App app;

	private void addContactItem(String key){
		String value=JsonUtils.emptyIfNull(getData().optString(key));
		if(key.equals("linkedin")&&!value.isEmpty())
			items.add(new ContactItem("LinkedIn",value,new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.linkedin.com/in/" +value))));
		else if(key.equals("twitter")&&!value.isEmpty())
			items.add(new ContactItem("Twitter",value,new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/@" +value))));
		else if(key.equals("facebook")&&!value.isEmpty())
			items.add(new ContactItem("Facebook",value,new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/" + value))));
		else if(key.equals("google")&&!value.isEmpty())
			items.add(new ContactItem("Google +",value,new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/" + value))));
		else if(key.equals("foursquare")&&!value.isEmpty())
			items.add(new ContactItem("Foursquare",value,new Intent(Intent.ACTION_VIEW, Uri.parse("https://es.foursquare.com/" +value))));
		else if(key.equals("tuenti")&&!value.isEmpty())
			items.add(new ContactItem("Tuenti",value,new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tuenti.es/" +value))));
		else if(key.equals("youtube")&&!value.isEmpty())
			items.add(new ContactItem("Youtube",value,new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/" +value))));
		else if(key.equals("website")&&!value.isEmpty())
			items.add(new ContactItem("Web",value,new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.parse(value).getScheme()==null ? "http://"+value : value))));
		else if(key.equals("tel_main")&&!value.isEmpty())
			items.add(new ContactItem(getString(R.string.contact_phone),value,new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value))));
		else if(key.equals("tel_opt")&&!value.isEmpty())
			items.add(new ContactItem(getString(R.string.contact_phone_opt),value,new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value))));
		else if(key.equals("email")&&!value.isEmpty()){
			// Email rows use ACTION_SEND with a text/plain type and put the address in EXTRA_EMAIL
			// as a one-element array, so the receiving mail app can prefill the recipient.
			Intent intent=new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL,new String[]{value});
			items.add(new ContactItem("Email",value,intent));
		} else if(key.equals("email_opt")&&!value.isEmpty()){
			Intent intent=new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL,new String[]{value});
			items.add(new ContactItem(getString(R.string.contact_email_opt),value,intent));
		} else if(key.equals("address")&&!value.isEmpty()){
			// Spaces become plus signs only in the geo URI query, while the row still shows the
			// original value. The coordinates before ?q= are the same for every address.
			String valueToView=value.replace(" ", "+");
			items.add(new ContactItem(getString(R.string.contact_address),value,new Intent(Intent.ACTION_VIEW,Uri.parse("geo:40.4166,-3.6901?q="+valueToView))));
		} else if(!value.isEmpty()){
			items.add(new ContactItem(key,value,null));
		}	
	}

  /**
   * Creates a new instance of a contact fragment given data.
   * 
   * @param data data
   * @param contactListener fragment listener
   * @return contact fragment
   */  
	public static ContactFragment newInstance(JSONObject data,AppFragment contactListener) {		
		// bind must run before the listener's app is read here and before onCreateView calls
		// getData.
		ContactFragment fragment=new ContactFragment();
		fragment.bind(data, contactListener);
		// getView reads this field for the separator colour, while styling goes through
		// getListener().getApp().
		fragment.app=contactListener.getApp();
		return fragment;
	}
	
  // Gets full name (first name,surname,last name) 
	private String buildFullName(){
		//Split full names
		String name=JsonUtils.emptyIfNull(getData().optString("name"));
		String surname=JsonUtils.emptyIfNull(getData().optString("surname"));
		String lastname=JsonUtils.emptyIfNull(getData().optString("lastname"));								
		//Build and show full name
		String fullName="";
		// Each non-empty part except lastname is appended with a trailing space. Name "Ana" with
		// lastname "Ruiz" gives "Ana Ruiz", name "Ana" alone gives "Ana ", and three empty parts
		// give an empty string.
		if(!name.isEmpty())
			fullName+=name+" ";
		if(!surname.isEmpty())
			fullName+=surname+" ";
		if(!lastname.isEmpty())
			fullName+=lastname;
		return fullName;				
	}
	
	/**
	 * Opens the system screen to add this contact to the user contact list
	 */	
	private void saveToContacts(){
		//URLS ---------------------------------
		//Create an unified summary web urls
		String webUrls="Web: "+JsonUtils.emptyIfNull(getData().optString("website"));
		// Every label is written even when its value is empty, so the notes always hold eight
		// lines, for example "Twitter: " with nothing after it.
		webUrls+="\nTwitter: "+JsonUtils.emptyIfNull(getData().optString("twitter"));
		webUrls+="\nFacebook: "+JsonUtils.emptyIfNull(getData().optString("facebook"));
		webUrls+="\nYoutube: "+JsonUtils.emptyIfNull(getData().optString("youtube"));
		webUrls+="\nGoogle+: "+JsonUtils.emptyIfNull(getData().optString("google"));
		webUrls+="\nLinkedIn: "+JsonUtils.emptyIfNull(getData().optString("linkedin"));
		webUrls+="\nFoursquare: "+JsonUtils.emptyIfNull(getData().optString("foursquare"));
		webUrls+="\nTuenti: "+JsonUtils.emptyIfNull(getData().optString("tuenti"));													
		//START CONTACT CREATION
		Intent i=new Intent(Intent.ACTION_INSERT);
		// ACTION_INSERT with RawContacts.CONTENT_TYPE opens the system new-contact editor
		// prefilled with the extras below; nothing is stored until the user confirms there.
		i.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		// SHOW NAMES
		i.putExtra(ContactsContract.Intents.Insert.NAME,buildFullName());
		//SHOW COMMON PHONES
		i.putExtra(ContactsContract.Intents.Insert.PHONE,JsonUtils.emptyIfNull(getData().optString("tel_main")));
		i.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, JsonUtils.emptyIfNull(getData().optString("tel_opt")));
		i.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, JsonUtils.emptyIfNull(getData().optString("fax")));
		// The tertiary phone slot carries the fax number, and this type marks it as a work fax.
		i.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
		//SHOW COMMON EMAILS
		i.putExtra(ContactsContract.Intents.Insert.EMAIL,JsonUtils.emptyIfNull(getData().optString("email")));
		i.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, JsonUtils.emptyIfNull(getData().optString("email_opt")));
		//SHOW COMPANY AND POSITION INFO
		i.putExtra(ContactsContract.Intents.Insert.COMPANY,JsonUtils.emptyIfNull(getData().optString("organization")));
		i.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,JsonUtils.emptyIfNull(getData().optString("job_title")));
		//SHOW RELATED CONTACT INFO
		i.putExtra(ContactsContract.Intents.Insert.POSTAL,JsonUtils.emptyIfNull(getData().optString("address")));
		i.putExtra(ContactsContract.Intents.Insert.NOTES,webUrls);			
		// Request code 0 tags this launch if a result is delivered back to the fragment.
		startActivityForResult(i, 0);	
	}

  //region AdapterView Interface Methods
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//Gets selected item
		ContactItem item=items.get(position);
		//Launch web link based on list item
		if(item.intent!=null)
			startActivity(item.intent);
	}
		
	/**
	 * Adds the save contact action to the menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The item id must match the case in onOptionsItemSelected. SHOW_AS_ACTION_IF_ROOM places
		// it in the action bar when space allows, and otherwise in the overflow menu.
		menu.add(Menu.NONE, IdResources.action_contact_save, Menu.NONE, 
				getText(R.string.contact_add)).setIcon(android.R.drawable.ic_menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}		
	//endregion
	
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
		// A row without an intent reports disabled, so ListView neither highlights it nor
		// dispatches its clicks; onItemClick still checks for null.
		return items.get(position).hasIntent();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids because items is filled only in onCreateView and is not changed
		// while the list is shown.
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
		View view;
		ContactViewHolder holder;		
		// A null convertView means ListView has no row to recycle, so a new row is inflated and
		// its holder stored as the tag. Otherwise the holder saved on the earlier inflation is
		// reused.
		if (convertView == null) {
			// inflate the layout
			view = LayoutInflater.from(getActivity()).inflate(LayoutResources.row_contact_item, parent, false);
			// configure view holder
			holder =new ContactViewHolder();			
			holder.separatorLayout=(FrameLayout)view.findViewById(IdResources.layoutSeparator);
			holder.titleView = (TextView)view.findViewById(IdResources.textViewTitle);
			holder.valueView = (TextView)view.findViewById(IdResources.textViewValue);
			view.setTag(holder);
		} else {
			//Get holder if view exists
			view = convertView;
			holder =  (ContactViewHolder) convertView.getTag();			
		}				
		//Gets selected item
		ContactItem item=items.get(position);		
		//Shows items content
		holder.titleView.setText(item.label);				
		holder.valueView.setText(item.value);		
		//Changes view colors based on list item badge color (based on organization logo color)
		String separatorColor=app.getLogoAverageColor();
		// An empty colour string leaves the separator's background untouched, so a recycled row
		// keeps the colour it was last given.
		if(!separatorColor.isEmpty()){
			holder.separatorLayout.setBackgroundColor(Color.parseColor(separatorColor));	
		}
		getListener().getApp().getTheme().styleContactValues(holder);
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
		
  /**
   * Builds the contact header and the contact rows
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
      View rootView = inflater.inflate(LayoutResources.fragment_contact, container, false);
	  //List init
	  items=new ArrayList<ContactItem>();
	  //Init contact rows
	  addContactItem("tel_main");
	  // The order of these calls fixes the row order. Empty fields are skipped, so a position in
	  // items does not map to a fixed key.
	  addContactItem("tel_opt");
	  addContactItem("email");
	  addContactItem("email_opt");
	  addContactItem("fax");
	  addContactItem("linkedin");
	  addContactItem("twitter");
	  addContactItem("facebook");
	  addContactItem("google");
	  addContactItem("skype");
	  addContactItem("foursquare");
	  addContactItem("tuenti");
	  addContactItem("youtube");
	  addContactItem("website");
	  addContactItem("address");
	  addContactItem("notes");
	  //List view
	  listView = (ListView) rootView.findViewById(IdResources.listView);
	  //Header info
	  titleView = (TextView) rootView.findViewById(IdResources.textViewTitle);
	  subtitleView = (TextView) rootView.findViewById(IdResources.textViewSubtitle);
	  logoView=(ImageView)rootView.findViewById(IdResources.imageView);
	  //Name
	  titleView.setText(buildFullName());
	  //Organization
	  subtitleView.setText(JsonUtils.emptyIfNull(getData().optString("organization")));
	  //Changes view colors based on organization logo
	  getListener().getApp().getTheme().styleContactTitles(titleView,subtitleView);
	  // Listen for user input
	  listView.setOnItemClickListener(this);
	  // Fill the list
	  listView.setAdapter(this);	  
    return rootView;
  }

	/**
	 * Handles the save contact action
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {	   
	    // A case label needs a compile-time constant, so IdResources.action_contact_save must be a
	    // static final int.
	    case IdResources.action_contact_save:
	    		saveToContacts();
	        return true;	
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onResume(){
		// setHasOptionsMenu(true) makes the framework call onCreateOptionsMenu for this fragment,
		// which adds the save-contact action.
		super.onResume();
		//Enable menu
		setHasOptionsMenu(true);		
	}	
}
