package stubs;

import android.app.PendingIntent;
import android.service.quicksettings.TileService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTileService;

/**
 * Stand-in for the system UI's side of a quick-settings tile (IQSService): from API 34,
 * TileService.startActivityAndCollapse(PendingIntent) asks it to send the PendingIntent and close
 * the panel. Robolectric has no shadow for that overload (its service binder is null), so this
 * one sends the PendingIntent. Use with @Config(shadows = ShadowTileHost.class).
 */
@Implements(TileService.class)
public class ShadowTileHost extends ShadowTileService {
    @Implementation(minSdk = 34)
    protected void startActivityAndCollapse(PendingIntent intent) throws PendingIntent.CanceledException {
        intent.send();
    }
}
