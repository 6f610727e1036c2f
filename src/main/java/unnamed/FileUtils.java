package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInstaller;

/**
 * The package installer's report on an installApk session (FileTools.extract) belongs to the file
 * handling, not to the link handling.
 */
public abstract class FileUtils {
    /**
     * True for the installer's report; such an intent is not read as a link. A report that the
     * install waits for the user starts the installer's confirmation screen, without which Android
     * installs nothing.
     */
    public static boolean consumeIntent(Activity activity, Intent intent) {
        if (intent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
            if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                activity.startActivity((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
            }
            return true;
        }
        return false;
    }
}
