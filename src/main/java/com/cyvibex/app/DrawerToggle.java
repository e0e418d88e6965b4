/*
 * Drawer open/close listener tied to NavigationDrawerFragment. Both callbacks refresh the host
 * activity's options menu. The first time the drawer opens, it also records in default
 * SharedPreferences that the user has learned the drawer.
 */
package com.cyvibex.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
  final NavigationDrawerFragment fragment;

  DrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout layout,
               Toolbar toolbar, @StringRes int openDrawerContentDescRes,
               @StringRes int closeDrawerContentDescRes) {
    super(activity, layout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    this.fragment = fragment;
  }

  @Override
  public void onDrawerClosed(View drawerView) {
    super.onDrawerClosed(drawerView);

    // The fragment can be detached while the drawer animates; returning early avoids calling
    // getActivity() when no activity is attached.
    if (!fragment.isAdded()) {
      return;
    }

    // Invalidating makes the activity rebuild its options menu, so the menu matches the now closed
    // drawer.
    fragment.getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onDrawerOpened(View drawerView) {
    super.onDrawerOpened(drawerView);

    if (!fragment.isAdded()) {
      return;
    }

    // Remember that the user has seen the drawer once
    if (!fragment.drawerLearned) {
      // The in-memory flag is updated as well as the stored preference, so later openings skip the
      // write; apply() saves in the background without blocking the UI thread.
      fragment.drawerLearned = true;
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
      sp.edit().putBoolean("navigation_drawer_learned", true).apply();
    }

    fragment.getActivity().invalidateOptionsMenu();
  }
}
