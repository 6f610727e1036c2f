package unnamed;

import android.database.Cursor;

/**
 * A search view's suggestions adapter.
 */
public interface CursorAdapter {
    void setData(Cursor cursor);
}
