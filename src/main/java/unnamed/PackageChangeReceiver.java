package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.solvario.vpn.SkinVpnService;

/**
 * A package added, replaced or removed asks the service to refresh its rules.
 */
public final class PackageChangeReceiver extends BroadcastReceiver {
    public final SkinVpnService service;

    public PackageChangeReceiver(SkinVpnService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.startService(new Intent(service, SkinVpnService.class).setAction("ru.solvario.vpn.REFRESH"));
    }
}
