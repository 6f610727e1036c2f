// Stand-in for AppCompat's SearchView (no served package has it): only its focus update and its suggestions adapter.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

import unnamed.CursorAdapter;

public class SearchView extends LinearLayout {
    /** The suggestions adapter. */
    public CursorAdapter suggestionsAdapter;

    public SearchView(Context context) {
        super(context);
    }

    /** Updates the focused state: the drawable state follows whether the view holds focus. */
    public void updateFocusedState() {
        refreshDrawableState();
    }
}
