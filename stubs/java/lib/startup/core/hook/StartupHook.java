/*
 * Stand-in for an outside start-up hook that MainActivity and IncidenceActivity call before
 * super.onCreate. The code does not show what the hook does, so this one does nothing.
 */
package lib.startup.core.hook;

import android.app.Activity;

public final class StartupHook {
    private StartupHook() {
    }

    public static void attach(Activity activity) {
    }
}
