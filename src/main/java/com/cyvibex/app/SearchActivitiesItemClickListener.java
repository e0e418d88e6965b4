/*
 * Click listener for the activity categories list. It takes the ActivityGroup at the clicked
 * position from the fragment's adapter and asks the fragment's search host to show that category.
 */
package com.cyvibex.app;

import android.view.View;
import android.widget.AdapterView;

import com.cyvibex.core.model.ActivityGroup;

class SearchActivitiesItemClickListener implements AdapterView.OnItemClickListener {
  final SearchActivitiesFragment fragment;

  SearchActivitiesItemClickListener(SearchActivitiesFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    fragment.searchResultsHost.showCategory(((ActivityGroup) fragment.adapter.getItem(position)));
  }
}
