/*
 * Static pass-throughs to DisplayCutout: one builds a cutout from safe insets and bounding
 * rectangles, and the others read back its bounding rectangles and each of its four safe-inset
 * edges.
 */
package unnamed;

import android.graphics.Rect;
import android.view.DisplayCutout;

import java.util.List;

public abstract class DisplayCutoutHelper {

    public static DisplayCutout create(final Rect safeInsets, final List<Rect> boundingRects) {
        // The safe insets become the cutout's getSafeInset values, and boundingRects lists the
        // cut-out areas.
        return new DisplayCutout(safeInsets, boundingRects);
    }

    public static List<Rect> getBoundingRects(final DisplayCutout cutout) {
        return cutout.getBoundingRects();
    }

    public static int getSafeInsetBottom(final DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }

    public static int getSafeInsetLeft(final DisplayCutout cutout) {
        return cutout.getSafeInsetLeft();
    }

    public static int getSafeInsetRight(final DisplayCutout cutout) {
        return cutout.getSafeInsetRight();
    }

    public static int getSafeInsetTop(final DisplayCutout cutout) {
        return cutout.getSafeInsetTop();
    }
}
