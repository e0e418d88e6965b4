/*
 * Plain holder of public view fields and an expanded flag that starts false; it has no methods, so
 * callers assign every field themselves.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

// ViewHolder caches references to useful views
public class AppViewHolder {

    public View itemView;
    public ImageView iconView;
    public View favoriteView;
    public TextView titleView;
    public TextView addressView;
    public ImageView thumbnailView;
    public TextView subtitleView;

    public Boolean expanded = false;

}
