package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Which drawables the manager tints and how: ids tinted with 2130903131, with 2130903129, and
 * with colorBackground in MULTIPLY mode; 2131165253 gets a tint list by state.
 */
public final class DrawableHook {
    public final int[] normalTintIds = {2131165201};
    public final int[] activatedTintIds = {2131165199};
    public final int[] multiplyTintIds = {2131165202};

    /**
     * Disabled, checked and default colours for 2131165253; no list for any other id.
     */
    public ColorStateList getTintList(Context context, int resId) {
        if (resId != 2131165253) return null;
        return new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_checked}, {}},
                new int[]{ThemeColors.getDisabledColor(context, 2130903131),
                        ThemeColors.getColor(context, 2130903129), ThemeColors.getColor(context, 2130903131)});
    }

    public static void applyColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        if (DrawableCompat.canSafelyMutate(drawable)) drawable = drawable.mutate();
        drawable.setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(color, mode));
    }

    public static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) return true;
        }
        return false;
    }
}
