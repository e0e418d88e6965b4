/*
 * Hides the search fragment's progress bar when any broadcast arrives, skipping the step while the
 * bar does not exist; the intent is not read.
 */
package com.cyvibex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class MainButtonHideReceiver extends BroadcastReceiver {
    final SearchFragment searchFragment;

    MainButtonHideReceiver(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (searchFragment.progressBar != null)
            searchFragment.progressBar.setVisibility(View.GONE);
    }
}
