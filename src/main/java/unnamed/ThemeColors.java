package unnamed;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Colours that the context's theme gives to attributes; 0 where the theme sets none.
 */
public abstract class ThemeColors {
    public static int getColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * The colour with its alpha scaled by the theme's disabledAlpha.
     */
    public static int getDisabledColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.disabledAlpha});
        float alpha = a.getFloat(0, 0.5f);
        a.recycle();
        int color = getColor(context, attr);
        return (color & 0xFFFFFF) | Math.round((color >>> 24) * alpha) << 24;
    }
}
