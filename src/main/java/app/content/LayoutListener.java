/*
 * Runs once after the AppFragment's first layout pass. It stores the background image's size for
 * the image URL format, starts the app load when an id is set but no app is loaded, and refreshes
 * the UI.
 */
package app.content;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cyvibex.core.model.ApiClient;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AppFragment fragment;
    final View view;

    LayoutListener(AppFragment owner, View owned){
        fragment=owner;
        view=owned;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
            this.fragment.screenWidth = this.fragment.backgroundImage.getWidth();
            this.fragment.screenHeight = this.fragment.backgroundImage.getHeight();
            if ((this.fragment.appId != null) && (this.fragment.app == null)) {
                this.fragment.showLoading();
                ApiClient.peekInstance().loadApp(this.fragment.appId, fragment.getActivity(), fragment.appCallback);
            }
            this.fragment.updateUi();
            // The listener removes itself after the first call, so the load starts only once. API
            // level 16 renamed the removal method, so older versions use the deprecated name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
    }
}
