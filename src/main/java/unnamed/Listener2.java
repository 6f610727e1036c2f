package unnamed;

import android.database.Cursor;

/**
 * A search view's suggestions adapter.
 */
public interface Listener2 {
    void setData(Cursor cursor);
}
