package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open or share a file belong to the file handling, not to the link handling.
 */
public abstract class FileUtils {
    /**
     * True for a share, or a view of a file: or content: uri; such an intent is not read as a
     * link.
     */
    public static boolean consumeIntent(Activity activity, Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction())) return true;
        Uri data = intent.getData();
        String scheme = data == null ? null : data.getScheme();
        return Intent.ACTION_VIEW.equals(intent.getAction()) && ("file".equals(scheme) || "content".equals(scheme));
    }
}
