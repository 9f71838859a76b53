/*
 * Feeds search text into Main.lastSearchQuery. Submitting hides the soft keyboard and then takes
 * the same path as a text change. A text change stores the lowercased text only while the search
 * view is expanded.
 */
package honey.nivax.idm.one;

import android.support.v7.widget.SearchView;
import android.view.inputmethod.InputMethodManager;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
    final Main activity;
    private final SearchView searchView;
    SearchQueryListener(Main activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        InputMethodManager imm = (InputMethodManager) Util.appContext.getSystemService("input_method");
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        // Submitting reuses the change handler, so the submitted text is stored under the same
        // rule and true is returned.
        return onQueryTextChange(query);
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // The query is only tracked while the search view is expanded
        if (Main.lastSearchQuery != null) {
            Main.lastSearchQuery = newText.toLowerCase();
        }
        // Returning true marks each change as handled by this listener.
        return true;
    }
}
