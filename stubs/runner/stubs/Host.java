package stubs;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** The host's part that Android's package installer does: puts the app's binaries
 *  (libsingbox.so, libxray.so: launchers of the core stand-in) in a directory and points
 *  ApplicationInfo.nativeLibraryDir at it. */
public final class Host {
    /** Writes the launchers into a new directory, sets nativeLibraryDir to it, returns it. */
    public static File installCore(Context context) throws IOException {
        File dir = Files.createTempDirectory("skinvpn-lib").toFile();
        dir.deleteOnExit();
        String java = System.getProperty("java.home") + "/bin/java";
        String script = "#!/bin/sh\nexec '" + java + "' -XX:TieredStopAtLevel=1 -XX:+UseSerialGC -Xmx64m -cp '"
                + System.getProperty("java.class.path") + "' stubs.CoreStandIn \"$@\"\n";
        for (String name : new String[]{"libsingbox.so", "libxray.so"}) {
            File f = new File(dir, name);
            Files.writeString(f.toPath(), script);
            f.setExecutable(true);
            f.deleteOnExit();
        }
        String path = dir.getAbsolutePath();
        context.getApplicationInfo().nativeLibraryDir = path;
        context.getApplicationContext().getApplicationInfo().nativeLibraryDir = path;
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        if (info != null && info.applicationInfo != null) info.applicationInfo.nativeLibraryDir = path;
        return dir;
    }
}
