/*
 * Updates MainActivity's secondary button when a local broadcast says an app is about to show. For
 * an app other than the one AppConfig has loaded, the button takes the app's title and the icon of
 * the activity group named in the intent, scaled to 80 by 80 px and tinted with the button's text
 * color, and both the button and the last separator become visible. For the loaded app itself it
 * only refreshes the locale button, and only once the home fragment exists.
 */
package com.cyvibex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyvibex.core.model.ActivityGroup;
import com.cyvibex.core.model.ActivityList;
import com.cyvibex.core.model.AppConfig;

class AppWillShowReceiver extends BroadcastReceiver {
    final MainActivity activity;

    AppWillShowReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String appPublicId = intent.getStringExtra("APP_WILL_SHOW_PUBLIC_ID");
        String appTitle = intent.getStringExtra("APP_WILL_SHOW_TITLE");
        // Falls back to 0 when the intent has no such extra.
        int activityId = intent.getIntExtra("APP_WILL_SHOW_ACTIVITY", 0);

        if ((appPublicId != null) && !appPublicId.equals(AppConfig.getLoadedInstance().getPublicId())) {
            ActivityGroup activityGroup = ActivityList.getInstance().getGroupById(activityId);

            activity.secondaryButton.setText(appTitle);

            // The group's icon name is resolved at run time to a drawable resource in the app's
            // own package.
            int resId = activity.getResources().getIdentifier(activityGroup.getIconName(), "drawable", activity.getPackageName());
            Bitmap bmp = ((BitmapDrawable)activity.getResources().getDrawable(resId)).getBitmap();

            bmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);

            // Tint the icon with the button's text color
            Drawable d = new BitmapDrawable(activity.getResources(),bmp);
            // SRC_ATOP keeps the bitmap's alpha and paints the color over it, so the icon's shape
            // appears in the button's text color.
            d.setColorFilter(activity.secondaryButton.getCurrentTextColor(), PorterDuff.Mode.SRC_ATOP);
            activity.secondaryButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

            activity.secondaryButton.setVisibility(View.VISIBLE);
            activity.lastSeparator.setVisibility(View.VISIBLE);
        } else if ((appPublicId != null) && (activity.homeFragment != null)) {
            activity.updateLocaleButton();
        }
    }
}
