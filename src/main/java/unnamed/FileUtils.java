package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;

/**
 * Intents that open or share a file belong to the file handling, not to the link handling; so
 * does the package installer's report on an installApk session (FileTools.extract).
 */
public abstract class FileUtils {
    /**
     * True for a share, a view of a file: or content: uri, or the installer's report; such an
     * intent is not read as a link. A report that the install waits for the user starts the
     * installer's confirmation screen, without which Android installs nothing.
     */
    public static boolean consumeIntent(Activity activity, Intent intent) {
        if (intent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
            if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                activity.startActivity((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
            }
            return true;
        }
        if (Intent.ACTION_SEND.equals(intent.getAction())) return true;
        Uri data = intent.getData();
        String scheme = data == null ? null : data.getScheme();
        return Intent.ACTION_VIEW.equals(intent.getAction()) && ("file".equals(scheme) || "content".equals(scheme));
    }
}
