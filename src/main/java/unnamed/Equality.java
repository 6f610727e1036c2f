package unnamed;

import android.graphics.Bitmap;

import java.io.Closeable;

public abstract class Equality {
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Closes after a failed use; an error from close is kept as suppressed by the first one.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeError) {
            if (cause != null) cause.addSuppressed(closeError);
        }
    }

    /**
     * Index of key among the first size keys, or ~insertion point when absent.
     */
    public static int binarySearchInts(int[] keys, int size, int key) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int value = keys[mid];
            if (value < key) low = mid + 1;
            else if (value > key) high = mid - 1;
            else return mid;
        }
        return ~low;
    }

    public static int binarySearchLongs(long[] keys, int size, long key) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long value = keys[mid];
            if (value < key) low = mid + 1;
            else if (value > key) high = mid - 1;
            else return mid;
        }
        return ~low;
    }

    /**
     * Scales the bitmap down so that its longer side is targetSize; smaller bitmaps, a null one
     * and a targetSize of 0 or less pass unchanged.
     */
    public static Bitmap resize(Bitmap bitmap, int targetSize) {
        if (bitmap == null || targetSize <= 0) return bitmap;
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= targetSize) return bitmap;
        float scale = targetSize / (float) longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
