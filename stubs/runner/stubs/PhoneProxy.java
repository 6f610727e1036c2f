package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Stand-in for the phone's SOCKS5 proxy (port 46880 on the Wi-Fi gateway): username/password
 *  authentication (RFC 1929), CONNECT relayed directly, listening on 127.0.0.1. */
public final class PhoneProxy implements AutoCloseable {
    final ServerSocket server;
    final Thread acceptor;

    public PhoneProxy(int port, String user, String pass) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> CoreStandIn.socks(s, user, pass));
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "phone-proxy");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the proxy on 127.0.0.1:port. */
    public static PhoneProxy start(int port, String user, String pass) throws IOException {
        return new PhoneProxy(port, user, pass);
    }

    /** Closes the port; returns once the accepting thread has let it go, so it can be bound again. */
    public void stop() {
        try {
            server.close();
            acceptor.join(2000);
        } catch (IOException | InterruptedException ignored) {
        }
    }

    @Override public void close() { stop(); }
}
