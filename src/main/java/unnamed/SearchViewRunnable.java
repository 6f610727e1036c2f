package unnamed;

import androidx.appcompat.widget.SearchView;

public final class SearchViewRunnable implements java.lang.Runnable {

    public final int kind;
    public final androidx.appcompat.widget.SearchView view;


    public SearchViewRunnable(SearchView searchView, int i) {
        this.kind = i;
        this.view = searchView;
    }

    @Override
    public final void run() {
        int k = this.kind;
        SearchView view = this.view;
        switch (k) {
            case 0:
                view.m();
                return;
            default:
                Listener2 queryListener = view.O;
                if (queryListener instanceof Callback) {
                    queryListener.setData(null);
                    return;
                }
                return;
        }
    }
}
