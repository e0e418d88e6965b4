/*
 * Reloads an AppListFragment2 whenever its broadcast arrives; the fragment registers it only
 * between onResume and onPause.
 */
package com.cyvibex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ListUpdateReceiver extends BroadcastReceiver {
    final AppListFragment2 fragment;

    ListUpdateReceiver(AppListFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refresh();
    }
}
