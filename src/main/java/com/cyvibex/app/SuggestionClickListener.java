/*
 * Copies a chosen search suggestion into the search field without submitting it, then hides the
 * keyboard. Selecting and clicking both read column 2 of the cursor row at that position. Both
 * return true, which tells SearchView the event is handled, so it does not apply its own
 * behaviour.
 */
package com.cyvibex.app;

import android.database.MatrixCursor;
import android.support.v7.widget.SearchView;

class SuggestionClickListener implements SearchView.OnSuggestionListener {
    final SearchFragment searchFragment;

    SuggestionClickListener(SearchFragment searchFragment)
    {
        this.searchFragment = searchFragment;
    }

    public void applySuggestion(String query)
    {
        searchFragment.searchView.setQuery(query, false);
    }



    @Override
    public boolean onSuggestionSelect(int position) {

        final MatrixCursor cursor = (MatrixCursor) searchFragment.suggestionsAdapter.getItem(position);
        String query = cursor.getString(2);

        applySuggestion(query);
        searchFragment.hideKeyboard();

        return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        final MatrixCursor cursor = (MatrixCursor) searchFragment.suggestionsAdapter.getItem(position);
        String query = cursor.getString(2);

        applySuggestion(query);
        searchFragment.hideKeyboard();

        return true;
    }
}
