package stubs;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/** Stand-in for Android's VPN establishment (VpnService.Builder), which cannot run under
 *  Robolectric: keeps what the builder is given and gives establish() a real descriptor, a
 *  FIFO opened read-write; tests write packets into {@link #tun} as apps would send them. */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The builder whose establish() last gave a descriptor. */
    public static volatile ShadowVpnBuilder last;

    @RealObject VpnService.Builder real;
    public final List<String> addresses = new ArrayList<>(), routes = new ArrayList<>(),
            dnsServers = new ArrayList<>(), disallowed = new ArrayList<>();
    public File tun;

    VpnService service() { return ReflectionHelpers.getField(real, "this$0"); }

    @Implementation protected VpnService.Builder addAddress(String address, int prefix) {
        addresses.add(address + "/" + prefix);
        return real;
    }

    @Implementation protected VpnService.Builder addRoute(String address, int prefix) {
        routes.add(address + "/" + prefix);
        return real;
    }

    @Implementation protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return real;
    }

    /** As Android: a package that is not installed throws NameNotFoundException. */
    @Implementation protected VpnService.Builder addDisallowedApplication(String pkg)
            throws PackageManager.NameNotFoundException {
        service().getPackageManager().getApplicationInfo(pkg, 0);
        if (!disallowed.contains(pkg)) disallowed.add(pkg);
        return real;
    }

    /** As Android: null while the VPN is not prepared (consent missing or revoked). */
    @Implementation protected ParcelFileDescriptor establish() throws Exception {
        VpnService service = service();
        if (VpnService.prepare(service) != null) return null;
        File dir = Files.createTempDirectory("tun").toFile();
        tun = new File(dir, "tun0");
        if (new ProcessBuilder("mkfifo", tun.getPath()).inheritIO().start().waitFor() != 0)
            throw new IllegalStateException("mkfifo " + tun);
        dir.deleteOnExit();
        tun.deleteOnExit();
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        last = this;
        return fd;
    }

    @Resetter public static void reset() { last = null; }
}
