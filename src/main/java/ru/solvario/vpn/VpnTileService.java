/*
 * Quick Settings tile that toggles the VPN. A click stops a running service, starts the VPN
 * directly when permission is already granted and launch settings exist, and otherwise opens the
 * app. Whenever the tile starts listening, its active or inactive state is taken from
 * SkinVpnService.running.
 */
package ru.solvario.vpn;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import java.io.File;

import unnamed.VpnHelper;

public final class VpnTileService extends TileService {
    @Override
    public final void onClick() {
        if (SkinVpnService.running) {
            VpnHelper.setWantOn(this, false);
            Intent intent = new Intent(this, SkinVpnService.class).setAction("ru.solvario.vpn.STOP");
            startService(intent);
        } else if (VpnService.prepare(this) == null && new File(this.getFilesDir(), "launch.json").exists()) {
            VpnHelper.startVpn(this);
        } else {
            Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The PendingIntent overload of startActivityAndCollapse exists only from API 34, so
            // older releases use the Intent overload.
            if (Build.VERSION.SDK_INT >= 34) {
                PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                startActivityAndCollapse(pi);
            } else {
                startActivityAndCollapse(intent);
            }
            // Only the app opens and no VPN starts, so the tile keeps the state it shows.
            return;
        }
        // getQsTile() can return null, in which case the visual update is skipped.
        Tile tile = getQsTile();
        if (tile != null) {
            int state;
            if (SkinVpnService.running) {
                state = Tile.STATE_INACTIVE;
            } else {
                state = Tile.STATE_ACTIVE;
            }
            // The mapping is the reverse of onStartListening, so the tile shows the state the
            // click asked for.
            tile.setState(state);
            tile.updateTile();
        }
    }

    @Override
    public final void onStartListening() {
        Tile tile = getQsTile();
        if (tile != null) {
            int state;
            if (SkinVpnService.running) {
                state = Tile.STATE_ACTIVE;
            } else {
                state = Tile.STATE_INACTIVE;
            }
            tile.setState(state);
            tile.setLabel("SKINVPN");
            tile.updateTile();
        }
    }
}
