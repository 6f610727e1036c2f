package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.net.VpnService;

public abstract class ApiCompat {
    /**
     * API 34 needs the foreground service type that the manifest declares.
     */
    public static void startForegroundCompat(Service service, Notification notification) {
        service.startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }

    /**
     * From API 29 the tunnel is marked unmetered, so it does not count as a metered network by
     * itself.
     */
    public static void applyApi29Options(VpnService.Builder builder) {
        builder.setMetered(false);
    }
}
