/*
 * Shows a single message. newInstance stores the given JSON and ignores the listener. onCreateView
 * shows a content-missing message when that JSON is null; otherwise it shows a not-compatible
 * message that has the app's label formatted into it.
 */
package app.content;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvibex.smartcity.palamos.R;
import app.resources.IdResources;
import app.resources.LayoutResources;

import org.json.JSONObject;

/**
 * Shows error messages and status messages
 */
public class ErrorFragment extends Fragment implements FragmentFactory.Openable {

  private JSONObject data;

  /**
   * Creates a new instance of an error fragment
   */
  public static ErrorFragment newInstance(JSONObject data, AppFragment listener) {
	ErrorFragment fragment=new ErrorFragment();
    fragment.data = data;
    return fragment;
  }

  /**
   * Gets app name from the application label
   */
  public static String getAppName(Context ctx) {
	// Resolves the label through its string resource id from the application info, so the returned
	// name follows the current locale.
	return ctx.getString(ctx.getApplicationInfo().labelRes);
  }
  
  @Override
  public Boolean isFragment() {
    return true;
  }
  
  @Override
  public void open(Activity parent) {
  
  }
  
  //region Fragment Interface Methods
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(LayoutResources.fragment_error, container, false);
    TextView error = ((TextView)rootView.findViewById(IdResources.textView));
    // Only the null check uses data; its contents never reach the screen.
    error.setText(data == null ? getString(R.string.dialog_content_not_exists) : String.format(getString(R.string.ooops_content_not_compatible), getAppName(getActivity())));
    return rootView;
  }
  //endregion
}
