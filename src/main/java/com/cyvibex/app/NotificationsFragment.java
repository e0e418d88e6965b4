/*
 * Screen that fetches the current user's notifications through ApiClient and shows them in a list.
 * NotificationsAdapter reads the notifications field directly. When a load succeeds, the field is
 * replaced, the empty-state text is toggled and the adapter is notified. A click on an enabled row
 * passes its content id to MainActivity.openContentById.
 */
package com.cyvibex.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.cyvibex.core.model.AppConfig;
import com.cyvibex.core.model.ApiClient;
import com.cyvibex.smartcity.palamos.R;

/**
 * Lists the user'JsonArray notifications; tapping a row that has a content id opens that content.
 */
public class NotificationsFragment extends Fragment {
  /**
   * Created once in the constructor and reused across view recreations, so the list keeps its
   * adapter and data.
   */
  private BaseAdapter adapter;
  private TextView emptyView;
  /**
   * Package-private so NotificationsAdapter can read it. It starts as an empty array, so the
   * adapter has a valid size before any load returns.
   */
  JsonArray notifications;

  public NotificationsFragment() {
    this.notifications = new JsonArray();
    this.adapter = new NotificationsAdapter(this);
  }

  private void loadNotifications() {
    ApiClient.peekInstance()
                       .loadNotifications(AppConfig.getLoadedInstance().getUserId(),
                          (error, result) -> {
                            // On error nothing changes: the previous list and empty-state
                            // visibility stay as they were.
                            if (null == error) {
                              // A null result is treated as an empty list, which shows the empty
                              // text instead of failing on size().
                              notifications = result != null ? result : new JsonArray();
                              if (notifications.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                              } else {
                                emptyView.setVisibility(View.VISIBLE);
                              }
                              adapter.notifyDataSetChanged();
                            }
                          });
  }

  public void onAttach(Activity activity) {
    super.onAttach(activity);
    activity.setTitle(R.string.notifications_title);
    // Loads on attach only while nothing has been fetched. onCreateView loads again, so the first
    // show can start two requests.
    if (notifications == null || notifications.size() == 0) {
      loadNotifications();
    }
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
    emptyView = (TextView) rootView.findViewById(R.id.textView);

    final ListView listView = (ListView) rootView.findViewById(R.id.listView);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener((adapterView, clickedView, position, id) -> {
      // Reaching this listener implies the row is enabled, which means its object has "contentId",
      // so the get() here finds a value.
      final String contentId = ((JsonObject) adapter.getItem(position)).get("contentId").getAsString();
      ((MainActivity) getActivity()).openContentById(contentId);
    });

    loadNotifications();
    // Colour 0 is fully transparent, letting the background behind the fragment show through the
    // list.
    listView.setBackgroundColor(0);
    return rootView;
  }
}
