package app.host;

import android.support.v7.widget.Toolbar;

/**
 * Implemented by a host that exposes its Toolbar and a way to retitle it.
 */
public interface ToolbarHost {

    /**
     * Return the toolbar
     * @return the toolbar
     */
    Toolbar getToolbar();

    /**
     * Changes title of the toolbar
     * @param title Text to appear as Toolbar title
     */
    void setToolbarTitle(String title);

}
