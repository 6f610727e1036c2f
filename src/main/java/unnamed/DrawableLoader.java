/*
 * Loads a drawable resource through the context, so the context's theme applies to it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class DrawableLoader {
    public static Drawable load(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
