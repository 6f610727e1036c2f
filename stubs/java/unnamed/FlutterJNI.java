package unnamed;

/**
 * Stand-in for the engine's native interface: it keeps what it is told, as nothing renders here.
 */
public final class FlutterJNI {
    public float refreshRateFPS;
    public boolean defaultFontManagerPrefetched;

    public void setRefreshRateFPS(float fps) {
        refreshRateFPS = fps;
    }

    public void prefetchDefaultFontManager() {
        defaultFontManagerPrefetched = true;
    }
}
