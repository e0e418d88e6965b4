/*
 * Sends every change of the query text to SearchFragment.runSearch, which skips repeats; a submit
 * also hides the keyboard. Both return true, marking the event handled.
 */
package com.cyvibex.app;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final SearchFragment fragment;

    SearchQueryListener(SearchFragment inFragment) {
        fragment = inFragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        fragment.runSearch(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        fragment.runSearch(query);
        fragment.hideKeyboard();
        return true;
    }

}
