package com.cyvibex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast received makes the owner send its categories again.
 */
class ReloadReceiver extends BroadcastReceiver {

    final SearchPluginFragment owner;

    ReloadReceiver(SearchPluginFragment inOwner) {
        owner = inOwner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.sendCategories();
    }
}
