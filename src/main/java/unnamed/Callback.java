package unnamed;

import android.database.Cursor;

/**
 * A suggestions adapter over a cursor; a new cursor, or null, closes the one before.
 */
public final class Callback implements CursorAdapter {
    public Cursor cursor;

    @Override
    public void setData(Cursor cursor) {
        if (this.cursor != null && this.cursor != cursor) this.cursor.close();
        this.cursor = cursor;
    }
}
