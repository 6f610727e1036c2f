/*
 * Installs an APK by streaming it into a PackageInstaller session and committing it. The
 * installer's result arrives later as an intent to MainActivity, of the kind
 * FileUtils.consumeIntent recognises.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import ru.solvario.vpn.MainActivity;

public abstract class FileTools {
    /**
     * Hands the APK to Android's package installer in one session; any failure throws.
     */
    public static void extract(Activity activity, File apkFile) throws Exception {
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        // A full install replaces the whole app.
        int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            try (InputStream in = new FileInputStream(apkFile);
                 OutputStream out = session.openWrite("base.apk", 0, apkFile.length())) {
                in.transferTo(out);
                // fsync persists the written bytes before the stream closes and the session
                // commits.
                session.fsync(out);
            }
            // The installer reports back to the app's activity.
            Intent status = new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Using the session id as the request code keeps each session's PendingIntent apart,
            // and FLAG_MUTABLE lets the installer add its status extras.
            PendingIntent pi = PendingIntent.getActivity(activity, sessionId, status, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            session.commit(pi.getIntentSender());
        }
    }
}
