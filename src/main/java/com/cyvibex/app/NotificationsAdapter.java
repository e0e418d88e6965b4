/*
 * ListView adapter over the notifications JsonArray held by NotificationsFragment. Each row shows
 * the item's text and formatted date, plus a link icon tinted with the configured base color. Only
 * rows whose object has a "contentId" key are enabled, so only those rows can be clicked.
 */
package com.cyvibex.app;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import app.util.DateUtils;

import com.cyvibex.core.model.AppConfig;
import com.cyvibex.smartcity.palamos.R;

class NotificationsAdapter extends BaseAdapter {

  final NotificationsFragment fragment;

  NotificationsAdapter(NotificationsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Returning false makes ListView ask isEnabled for each row instead of treating every row as
    // clickable.
    return false;
  }

  public int getCount() {
    // This reads the fragment's field on each call, so replacing that array and then calling
    // notifyDataSetChanged is enough to show new data.
    return fragment.notifications.size();
  }

  public JsonObject getItem(int position) {
    return fragment.notifications.get(position).getAsJsonObject();
  }

  public long getItemId(int position) {
    // The row position doubles as its id; ids are not stable across reloads.
    return position;
  }

  public View getView(int position, View convertView, ViewGroup container) {
    ViewHolder holder;
    if (convertView == null) {
      convertView =
          LayoutInflater.from(fragment.getActivity()).inflate(R.layout.row_notification, container, false);

      holder = new ViewHolder();
      holder.titleView = (TextView) convertView.findViewById(R.id.textViewTitle);
      holder.dateView = (TextView) convertView.findViewById(R.id.textViewDate);
      holder.linkView = (ImageView) convertView.findViewById(R.id.imageViewLink);
      // The tint is applied once, when a row view is first inflated; recycled rows keep it.
      holder.linkView.getDrawable()
          .setColorFilter(AppConfig.getLoadedInstance().getBaseColorValue(), PorterDuff.Mode.SRC_ATOP);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Each element must be a JSON object with a string "text" and a numeric "date" (passed to
    // DateUtils as a long), or these getters throw.
    JsonObject item = (JsonObject) getItem(position);
    holder.titleView.setText(item.get("text").getAsString());
    holder.dateView.setText(DateUtils.formatDateTime(item.get("date").getAsLong()));
    // The link icon is shown only for notifications that point to content
    holder.linkView.setVisibility(item.has("contentId") ? View.VISIBLE : View.INVISIBLE);
    return convertView;
  }

  /**
   * ListView uses this to block clicks on rows without content, so the fragment's click handler
   * only sees items that have "contentId".
   */
  public boolean isEnabled(int position) {
    return getItem(position).has("contentId");
  }

  class ViewHolder {
    TextView titleView;
    TextView dateView;
    ImageView linkView;
  }
}
