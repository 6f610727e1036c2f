/*
 * Runnable that performs one of two SearchView actions chosen by kind: 0 refreshes the view's
 * focused state, and any other kind passes null to setData on the suggestions adapter when that
 * adapter is a Callback.
 */
package unnamed;

import androidx.appcompat.widget.SearchView;

public final class SearchViewRunnable implements java.lang.Runnable {

    public final int kind;
    public final androidx.appcompat.widget.SearchView view;


    public SearchViewRunnable(SearchView searchView, int kind) {
        this.kind = kind;
        this.view = searchView;
    }

    @Override
    public final void run() {
        int k = this.kind;
        SearchView view = this.view;
        switch (k) {
            case 0:
                view.updateFocusedState();
                return;
            default:
                CursorAdapter adapter = view.suggestionsAdapter;
                if (adapter instanceof Callback) {
                    adapter.setData(null);
                    return;
                }
                return;
        }
    }
}
