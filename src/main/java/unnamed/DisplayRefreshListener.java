/*
 * Keeps a RefreshRateTracker's frame interval and its listener's FPS in step with the default
 * display's current refresh rate.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.view.Display;

public final class DisplayRefreshListener implements DisplayManager.DisplayListener {
  public final RefreshRateTracker rateTracker;
  public final DisplayManager displayManager;

  public DisplayRefreshListener(
      RefreshRateTracker rateTracker, DisplayManager displayManager) {
    this.rateTracker = rateTracker;
    this.displayManager = displayManager;
  }

  @Override
  public void onDisplayAdded(int displayId) {}

  @Override
  public void onDisplayChanged(int displayId) {
    // Changes on other displays are ignored.
    if (displayId != Display.DEFAULT_DISPLAY) return;

    Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);

    float refreshRate = display.getRefreshRate();
    // Nanoseconds per frame; for example a rate of 60 gives 1e9/60, stored as 16666666.
    rateTracker.refreshInterval = (long) (1e9 / refreshRate);
    rateTracker.listener.setRefreshRateFPS(refreshRate);
  }

  @Override
  public void onDisplayRemoved(int displayId) {}
}
