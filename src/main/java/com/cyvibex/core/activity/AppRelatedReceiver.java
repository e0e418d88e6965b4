/*
 * Handles APP_RELATED broadcasts for AppActivity by starting a new AppActivity, copying the id
 * from APP_RELATED_PUBLIC_ID into APP_PUBLIC_ID; a missing id is passed on as null, and that
 * activity then shows no content fragment.
 */
package com.cyvibex.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AppRelatedReceiver extends BroadcastReceiver {
	final AppActivity activity;

	AppRelatedReceiver(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String appPublicId = intent.getStringExtra("APP_RELATED_PUBLIC_ID");
		Intent relatedAppIntent = new Intent(activity, AppActivity.class);
		relatedAppIntent
				.putExtra("APP_PUBLIC_ID", appPublicId);
		activity.startActivity(relatedAppIntent);
	}
}
