/*
 * Singleton that wraps the shared AppCompatDrawableManager. initialize creates it once and
 * installs a DrawableHook, and getDrawable forwards loads to the manager under the instance lock.
 * applyTint turns a tint list and mode into a PorterDuff color filter, and uses the manager's
 * default mode when no mode is given.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;

public final class ResourceManager {

    /**
     * SRC_IN keeps the drawable's alpha and replaces its color with the tint.
     */
    public static final PorterDuff.Mode defaultTintMode = PorterDuff.Mode.SRC_IN;

    public static ResourceManager instance;

    public AppCompatDrawableManager resources;

    /**
     * Creates the singleton once and installs a DrawableHook on the shared AppCompatDrawableManager
     * while holding that manager's lock.
     */
    public static synchronized void initialize() {
        // The null check runs inside a static synchronized method, so concurrent callers create at
        // most one instance.
        if (instance == null) {
            ResourceManager hooked = new ResourceManager();
            instance = hooked;
            AppCompatDrawableManager manager = AppCompatDrawableManager.getInstance();
            hooked.resources = manager;
            AppCompatDrawableManager manager2 = instance.resources;
            DrawableHook hook = new DrawableHook();
            synchronized (manager2) {
                manager2.hooks = hook;
            }
        }
    }

    public static void applyTint(Drawable drawable, TintParams tintInfo, int[] stateSet) {
        PorterDuff.Mode stored = AppCompatDrawableManager.tintMode;
        // The tint is applied only to the instance the caller holds; if mutate() returns a
        // different object, the method logs and returns without tinting.
        if (DrawableCompat.canSafelyMutate(drawable) && drawable.mutate() != drawable) {
            Log.d("ResourceManagerInternal", "Mutated drawable is not the same instance as the input.");
            return;
        }
        boolean hasList = tintInfo.hasTintList;
        // With neither a tint list nor a mode, any earlier color filter is removed.
        if (!hasList && !tintInfo.hasTintMode) {
            drawable.clearColorFilter();
            return;
        }
        ColorStateList activeList;
        if (hasList) activeList = tintInfo.tintList;
        else activeList = null;
        PorterDuff.Mode resolvedMode = null;
        boolean hasMode = tintInfo.hasTintMode;
        if (hasMode) resolvedMode = tintInfo.tintMode;
        else resolvedMode = AppCompatDrawableManager.tintMode;
        // For example, a list with no explicit mode uses the default mode with the list's color
        // for stateSet, or 0 when no state matches; without a list, the filter is cleared.
        if (activeList != null && resolvedMode != null) {
            int color = activeList.getColorForState(stateSet, 0);
            PorterDuffColorFilter colorFilter = AppCompatDrawableManager.getPorterDuffColorFilter(color, resolvedMode);
            drawable.setColorFilter(colorFilter);
        } else {
            drawable.setColorFilter(null);
        }
    }

    public final synchronized Drawable getDrawable(final Context ctx, final int resId) {
        return resources.getDrawable(ctx, resId);
    }
}
