package app.content;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.resources.LayoutResources;
import app.resources.RawResources;
import app.util.DateUtils;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Shows an atom feed detail node
 */
public class FeedDetailFragment extends DetailFragment implements FragmentFactory.Openable {

  /**
   * Creates a new instance of a feed detail fragment
   */
  public static FeedDetailFragment newInstance(JSONObject data, AppFragment listener) {  
	FeedDetailFragment fragment=new FeedDetailFragment();
    fragment.bind(data, listener);
    return fragment;
  }

  @Override
  public Boolean isFragment() {
	return true;
  }
  
  @Override
  public void open(Activity parent) {
  
  }  

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(LayoutResources.fragment_feed_detail, container, false);
    //Webview
    WebView webView=(WebView)rootView;
    //Webview content: the feed's own markup is shown, and its scripts do not run
    webView.getSettings().setJavaScriptEnabled(false);
    //Retrieves template 
    InputStream inputStream = getResources().openRawResource(RawResources.feed_detail);
    Scanner scanner = new Scanner(inputStream, "utf-8").useDelimiter("\\A");
    if (scanner.hasNext()) {
    	//Gets template
    	String str = scanner.next();
    	//Removes vars
    	str=getListener().getApp().getTheme().applyFeedColors(str,getListener().getApp());
    	//Images
    	String image;
    	if (!getData().optString("image").isEmpty()) 
    		image = getData().optString("image");
    	else{
    		//Same default image always for feeds independently of feed present in the app
    		image=String.format(getListener().getApp().getImageUrl(),960,300);
    	}
    	// compose entry html
    	str = str.replace("%@(title)",TextUtils.htmlEncode(getData().optString("title")));
    	str = str.replace("%@(text)", getData().optString("description"));
    	str = str.replace("%@(link)",TextUtils.htmlEncode(getData().optString("link")));
    	str = str.replace("%@(image)",TextUtils.htmlEncode(image));
    	//Loads entry date (configurable)
    	String date="";
    	if(getData().optBoolean("displayPubDate")){
    		//Sets date if atom feed and flag configured
    		String dateFormat=getData().optString("pubDateDisplay");    			
    		if(dateFormat.equals("d"))
    			date=DateUtils.formatDate(getData().optLong("pubDate"));
    		else if(dateFormat.equals("t"))
    			date=DateUtils.formatTime(getData().optLong("pubDate"));
    		else date=DateUtils.formatDateTime(getData().optLong("pubDate"));  
    	}
    	//Including date identifier
    	str=str.replace("%@(date)",date);
    	//Shows feed detail content
    	webView.loadDataWithBaseURL("",str,"text/html","utf-8",null);
    }
    scanner.close();
    return rootView;
  }


}
