/*
 * A network arriving or being lost, as reported to this callback, schedules the same delayed task
 * on the service. The callback does nothing else, and the task handles both cases.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import ru.solvario.vpn.SkinVpnService;

/**
 * A Wi-Fi network coming or going schedules the route check.
 */
public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final SkinVpnService service;

    public WifiNetworkCallback(SkinVpnService service) {
        this.service = service;
    }

    @Override
    public void onAvailable(Network network) {
        SkinVpnService.scheduleDelayedTask(service);
    }

    @Override
    public void onLost(Network network) {
        SkinVpnService.scheduleDelayedTask(service);
    }
}
