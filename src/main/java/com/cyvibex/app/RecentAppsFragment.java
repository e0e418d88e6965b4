/*
 * List of recently used apps, filled from AppList's recent list and shown through
 * AppListFragment2. Opening an app updates its recent position and saves it. The fragment replaces
 * the options menu with its own. The erase item clears the whole recent list only after the user
 * confirms in a dialog.
 */
package com.cyvibex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppList;
import com.cyvibex.smartcity.palamos.R;

import java.util.List;

public class RecentAppsFragment extends AppListFragment2 {
  public RecentAppsFragment() {
    super();
  }

  @Override
  public List<App> fetchApps() {
    return AppList.getInstance().getRecent();
  }

  @Override
  public void onAppSelected(App app) {
    // The new position is persisted right away with save(), so the order holds beyond this screen.
    app.updateRecentPosition();
    app.save();
  }

  @Override
  public String getEmptyMessage() {
    return getString(R.string.recent_empty);
  }

  public void onAttach(Activity activity) {
    super.onAttach(activity);
    activity.setTitle(R.string.recent_title);
    setHasOptionsMenu(true);
  }

  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    menu.clear();
    // Clearing first drops items added by the activity or other fragments, leaving only the recent
    // menu.
    inflater.inflate(R.menu.recent, menu);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ok;

    if (item.getItemId() == R.id.recent_action_erase) {
      new AlertDialog.Builder(getActivity()).setTitle(R.string.recent_dialog_erase_title)
          .setMessage(R.string.recent_dialog_erase_text)
          .setPositiveButton(
              android.R.string.yes, (dialog, whichButton) -> AppList.getInstance().clearRecent())
          .setNegativeButton(android.R.string.no, (dialog, whichButton) -> {})
          .show();

      // Returning true marks the erase item as handled whatever the user later picks in the
      // dialog.
      ok = true;
    } else {
      // Other items go to the parent class.
      ok = super.onOptionsItemSelected(item);
    }

    return ok;
  }
}
