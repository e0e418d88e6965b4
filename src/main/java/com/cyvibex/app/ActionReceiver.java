/*
 * Maps an "ACTION" string extra from a broadcast onto navigation in MainActivity. Each action
 * either opens the drawer or selects a drawer position, and may first prepare the search or home
 * fragment. The receiver also sets the activity's backToHome flag, which stays true only when the
 * action matched a known case.
 */
package com.cyvibex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActionReceiver extends BroadcastReceiver {
  final MainActivity activity;

  ActionReceiver(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The flag is set before the switch so every matched case leaves it true; only the default
    // branch turns it back off.
    activity.backToHome = true;
    switch (intent.getStringExtra("ACTION")) {
      case "ACTION_OPEN_MAIN_MENU":
        activity.drawerFragment.openDrawer();
        break;
      case "ACTION_OPEN_CAMERA":
        activity.onDrawerItemSelected(2);
        break;
      case "ACTION_OPEN_SEARCH_CATEGORIES":
        // The search fragment is created here if the activity holds none, so its tab can be chosen
        // before drawer position 1 is selected.
        if (null == activity.searchFragment) activity.searchFragment = new SearchFragment();
        activity.searchFragment.selectActivitiesTab();
        activity.onDrawerItemSelected(1);
        break;
      case "ACTION_OPEN_SEARCH_MAP":
        if (null == activity.searchFragment) activity.searchFragment = new SearchFragment();
        activity.searchFragment.selectMapTab();
        activity.onDrawerItemSelected(1);
        break;
      case "ACTION_OPEN_FAVORITES":
        activity.onDrawerItemSelected(3);
        break;
      case "ACTION_OPEN_RECENT":
        activity.onDrawerItemSelected(4);
        break;
      case "ACTION_GO_TO_HOME":
        // Clearing the held home fragment means position 0 is selected with no home fragment
        // reference kept.
        activity.homeFragment = null;
        activity.onDrawerItemSelected(0);
        break;
      default:
        // Unknown action: nothing was handled
        activity.backToHome = false;
        break;
    }
  }
}
