/*
 * Runnable that calls syncState on the fragment's drawer toggle, matching its indicator to the
 * drawer's current state.
 */
package com.cyvibex.app;

class SyncStateRunnable implements Runnable {

  final NavigationDrawerFragment fragment;

  SyncStateRunnable(NavigationDrawerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.drawerToggle.syncState();
  }
}
