package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * A view's tint: each value counts only when its has-flag is set.
 */
public final class TintParams {
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintList;
    public boolean hasTintMode;
}
