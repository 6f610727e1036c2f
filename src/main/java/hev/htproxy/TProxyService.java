/*
 * Binds static native methods to the hev-socks5-tunnel library, which is loaded once when the
 * class is first initialized.
 */
package hev.htproxy;

public abstract class TProxyService {
    static {
        System.loadLibrary("hev-socks5-tunnel");
    }

    public static final native long[] TProxyGetStats();
    public static final native boolean TProxyIsRunning();
    public static final native boolean TProxyStartService(String configPath, int fd);
    public static final native boolean TProxyStopService();
}
