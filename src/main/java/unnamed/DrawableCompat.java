package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;

public abstract class DrawableCompat {
    /**
     * Layered and container drawables can be mutated only when all their children can; a drawable
     * without a constant state shares nothing and needs no mutate.
     */
    public static boolean canSafelyMutate(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                if (!canSafelyMutate(layers.getDrawable(i))) return false;
            }
        } else if (state instanceof DrawableContainer.DrawableContainerState) {
            for (Drawable child : ((DrawableContainer.DrawableContainerState) state).getChildren()) {
                if (child != null && !canSafelyMutate(child)) return false;
            }
        }
        return state != null;
    }
}
