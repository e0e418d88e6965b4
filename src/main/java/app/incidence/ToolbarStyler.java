/*
 * Colors an activity's toolbar, the system action bar title and, on Lollipop and later, the status
 * bar with the session color. With a null toolbar it does nothing. Otherwise IncidenceClient must
 * already hold a session.
 */
package app.incidence;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.ColorUtils;

/**
 * Style action bar / status bar with the session color
 *
 * ToolbarStyler.style(this, mToolbar);
 *
 */
public class ToolbarStyler {
    public static void style(Activity activity, Toolbar toolbar) {
        if (toolbar != null) {
            int color = IncidenceClient.getInstance().getSession().getColor();
            toolbar.setBackgroundColor(color);

            // Looks up the platform's own action bar title id at runtime. If the id or the view is
            // missing, only the title step is skipped.
            int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
            if (titleId > 0) {
                TextView title = (TextView) activity.findViewById(titleId);
                if (title != null) {
                    // A light background gets dark gray text and any other background gets white,
                    // as judged by ColorUtils.isLight.
                    int textColor = ColorUtils.isLight(color) ? Color.DKGRAY : Color.WHITE;
                    title.setTextColor(textColor);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = activity.getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The flag is needed for setStatusBarColor to take effect. The color comes from
                // ColorUtils.adjustHsv with 1.0, 1.0 and 0.8.
                w.setStatusBarColor(ColorUtils.adjustHsv(color, 1.0f, 1.0f, 0.8f));
            }
        }

    }
}
