/*
 * Runs SkinVpnService under Robolectric with the core process and checks three features: pausing
 * the VPN while a listed app is in the foreground, routing through a phone's SOCKS proxy found at
 * the Wi-Fi gateway, and the cellular keeper that switches the core's proxy selector. setUp
 * installs the core, three apps and a bypass rules file, and grants usage access. It also points
 * the DHCP gateway at loopback, so the phone probe reaches a local PhoneProxy. Events sent to the
 * pending TunnelListener collect in events and are read with await. tearDown stops the phone,
 * destroys the service and waits for the core to exit.
 */
package ru.solvario.vpn;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowVpnService;

import stubs.Host;
import stubs.HostRunner;
import stubs.PhoneProxy;
import stubs.ShadowVpnBuilder;
import unnamed.ControllerApi;
import unnamed.EventSink;
import unnamed.KeyValue;
import unnamed.TunnelListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pausing for a foreground app, the phone's proxy and the cellular keeper. */
@RunWith(HostRunner.class)
public class RoutesTest {
    /**
     * The shared head of every config written here is a mixed inbound on loopback port 46808.
     * Callers append the outbounds and the closing brace.
     */
    static final String INBOUND = "{'inbounds':[{'type':'mixed','listen':'127.0.0.1','listen_port':46808}],";
    /**
     * A copy-on-write list, so events can be added while await iterates it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final InetAddress lo = InetAddress.getLoopbackAddress();
    Application app;
    File config;
    ServiceController<SkinVpnService> controller;
    PhoneProxy phone;
    /**
     * Each foreground() call advances this by 100 ms, so usage events are ordered and all of them
     * lie in the past.
     */
    long clock = System.currentTimeMillis() - 5000;   // event times: queries end before now

    @Before public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A null prepare result makes VpnService.prepare report consent as already given, so a
        // start does not stop for a consent dialog.
        ShadowVpnService.setPrepareResult(null);
        Host.installCore(app);
        // running and pendingState are static and are reset for each test. The listener's sink
        // sends every event string into events.
        SkinVpnService.running = false;
        SkinVpnService.pendingState = new TunnelListener(0, (EventSink) e -> events.add((String) e));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;   // 127.0.0.1
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        // Usage access is granted by default; the foreground test turns it off to check that
        // nothing is read.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        for (String name : new String[]{"Bank", "Game", "Plain"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com." + name.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // com.bank goes around the tunnel, and com.game and com.game2 pause it. Only com.game is
        // installed.
        write("bypass-rules.json", "{'packages':['com.bank'],'pause_packages':['com.game','com.game2']}");
        config = write("config.json", INBOUND + "'outbounds':[{'type':'direct','tag':'direct'}]}");
    }

    @After public void tearDown() throws Exception {
        if (phone != null) phone.stop();
        if (controller == null) return;
        Process core = controller.get().coreProcess;
        controller.destroy();
        if (core != null) core.waitFor();
    }

    /**
     * Writes into the app's files directory with each apostrophe turned into a double quote, so
     * JSON can be written inline without escapes.
     */
    File write(String name, String text) throws Exception {
        File f = new File(app.getFilesDir(), name);
        Files.writeString(f.toPath(), text.replace('\'', '"'));
        return f;
    }

    /**
     * The template's socks outbound names __PHONE_HOST__ and port 46880. launch.json points at the
     * plain config and the template with LAN user u. A phone started with u and p refuses any
     * other password.
     */
    void launch(String password) throws Exception {
        File template = write("phone.json", INBOUND + "'outbounds':[{'type':'socks','tag':'phone','server':'__PHONE_HOST__','server_port':46880}]}");
        write("launch.json", "{'config':'" + config + "','phoneTemplate':'" + template + "','lanUser':'u','lanPass':'" + password + "'}");
    }

    void usageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    void foreground(String pkg) {
        // Event type 1 is the activity-resumed usage event; each call lands 100 ms after the
        // previous one.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(pkg, clock += 100, 1);
    }

    SkinVpnService service() {
        // Only create is run. Tests that need a start command call it on controller, which
        // tearDown destroys.
        controller = Robolectric.buildService(SkinVpnService.class).create();
        return controller.get();
    }

    String await(String prefix, int seconds) throws Exception {
        return VpnStartTest.await(events, prefix, seconds);
    }

    /** The start finds the phone, runs the core on the template with its address, leaves the
     *  rules' apps out of the tunnel; polling then pauses for a pause app and resumes after it. */
    @Test public void startTakesPhoneRouteAndPausesForForegroundApp() throws Exception {
        phone = PhoneProxy.start(46880, "u", "p");
        launch("p");
        SkinVpnService service = service();
        controller.startCommand(0, 1);
        await("connected", 20);
        // With the phone answering on loopback, the route event carries the gateway address from
        // the DHCP info.
        assertEquals("route:phone:127.0.0.1", await("route:", 1));
        File active = new File(app.getFilesDir(), "config-phone-active.json");   // from the template
        assertTrue(Files.readString(active.toPath()).contains("\"server\":\"127.0.0.1\""));
        assertTrue(service.coreProcess.info().commandLine().get().contains("-c " + active));
        // The tunnel excludes exactly this app and the rules' package, in that order; the pause
        // apps stay inside the tunnel.
        assertEquals(List.of(app.getPackageName(), "com.bank"), ShadowVpnBuilder.last.disallowed);
        foreground("com.game");
        // The pause event carries the app's label, not its package name.
        assertEquals("paused:Game", await("paused:", 5));
        assertEquals("Game", SkinVpnService.pausedAppLabel);
        foreground("com.plain");
        // A foreground app outside the pause list ends the pause.
        await("resumed", 5);
    }

    /** Without usage access nothing is read; with it, a second pause app keeps the first pause. */
    @Test public void foregroundCheckNeedsUsageAccessAndPausesOnce() throws Exception {
        SkinVpnService service = service();
        // running is set directly because no start command runs in this test.
        SkinVpnService.running = true;
        usageAccess(AppOpsManager.MODE_IGNORED);
        foreground("com.game");
        // Under MODE_IGNORED the com.game event is present but does not pause anything.
        service.checkForegroundApp();
        assertNull(service.pausedPackage);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Once access is allowed, the same earlier event pauses for com.game.
        service.checkForegroundApp();
        foreground("com.game2");
        // com.game2 is also a pause package, yet pausedPackage stays com.game and only one paused
        // event is sent.
        service.checkForegroundApp();
        assertEquals("com.game", service.pausedPackage);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("paused:Game"), events);
    }

    /** A phone that refuses the password, or that never answers, gives the plain config. */
    @Test public void phoneProbeFallsBackToDirect() throws Exception {
        SkinVpnService service = service();
        launch("wrong");
        phone = PhoneProxy.start(46880, "u", "p");
        // The phone rejects the password wrong, so no phone route comes back.
        assertNull(service.loadLaunchConfig().second);
        phone.stop();
        phone = null;
        launch("p");
        KeyValue route;
        // The socket is bound but its connections are never accepted, so the probe can connect yet
        // gets no SOCKS reply.
        try (ServerSocket silent = new ServerSocket()) {   // never answers
            silent.setReuseAddress(true);
            silent.bind(new java.net.InetSocketAddress(lo, 46880));
            route = service.loadLaunchConfig();
        }
        // The fallback keeps the plain config path and writes no phone config file.
        assertEquals(config.getPath(), route.first);
        assertNull(route.second);
        assertFalse(new File(app.getFilesDir(), "config-phone-active.json").exists());
    }

    /** On cellular with no phone route the keeper selects relay when it answers, else cdn, else
     *  nothing; it points udp at proxy, and reports each change once. */
    @Test public void keeperSelectsRelayElseCdnOnCellular() throws Exception {
        // These ports are free now. relay and cdn stay closed until a ServerSocket opens on them.
        int relay = freePort(), cdn = freePort(), api = freePort();
        SkinVpnService service = service();
        ControllerApi core = cellularCore(service, "'direct','relay','cdn'", relay, cdn, api);

        // Neither relay nor cdn listens yet, so the selector stays on direct.
        service.enforceCellularRoute();
        assertEquals("direct", core.getJson("/proxies/proxy").getString("now"));
        try (ServerSocket cdnServer = new ServerSocket(cdn, 50, lo)) {
            service.enforceCellularRoute();
            assertEquals("cdn", core.getJson("/proxies/proxy").getString("now"));
            // Choosing cdn also moves the udp selector to proxy.
            assertEquals("proxy", core.getJson("/proxies/udp").getString("now"));
            try (ServerSocket relayServer = new ServerSocket(relay, 50, lo)) {
                service.enforceCellularRoute();
                // The repeat call changes nothing. events therefore holds two whitelist:on
                // entries: one for the move to cdn and one for the move to relay.
                service.enforceCellularRoute();
                assertEquals("relay", core.getJson("/proxies/proxy").getString("now"));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("whitelist:on", "whitelist:on"), events);
    }

    /** A selector that lists cdn but no relay still falls back to cdn. */
    @Test public void keeperTriesCdnWhenTheSelectorListsNoRelay() throws Exception {
        int cdn = freePort(), api = freePort();
        SkinVpnService service = service();
        // The relay port is free but never opened, and relay is not among the selector's members.
        ControllerApi core = cellularCore(service, "'direct','cdn'", freePort(), cdn, api);
        try (ServerSocket cdnServer = new ServerSocket(cdn, 50, lo)) {
            service.enforceCellularRoute();
            assertEquals("cdn", core.getJson("/proxies/proxy").getString("now"));
        }
    }

    /** Starts the core on a cellular network with a proxy selector over LISTED and returns its
     *  controller once it answers. */
    ControllerApi cellularCore(SkinVpnService service, String listed, int relay, int cdn, int api) throws Exception {
        File cfg = write("cellular.json", INBOUND + "'outbounds':[{'type':'selector','tag':'proxy','outbounds':[" + listed + "]},"
                + "{'type':'socks','tag':'relay','server':'127.0.0.1','server_port':" + relay + "},"
                + "{'type':'socks','tag':'cdn','server':'127.0.0.1','server_port':" + cdn + "},"
                + "{'type':'selector','tag':'udp','outbounds':['direct','proxy']},{'type':'direct','tag':'direct'}],"
                + "'experimental':{'clash_api':{'external_controller':'127.0.0.1:" + api + "','secret':'s'}}}");
        // Marks the active network as cellular, the case in which the keeper acts.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // No start command runs here, so configPath is set by hand and running is forced true as
        // if the tunnel were up.
        service.startCore(cfg.getPath());
        service.configPath = cfg.getPath();
        service.waitForCore();
        SkinVpnService.running = true;
        ControllerApi core = new ControllerApi("127.0.0.1:" + api, "s");
        // The controller API may answer after waitForCore returns, so the selector is polled up to
        // 100 times at 50 ms, about five seconds. A core that never answers still returns, and the
        // caller's assertions then fail.
        for (int i = 0; i < 100 && core.getJson("/proxies/proxy") == null; i++) Thread.sleep(50);
        return core;
    }

    static int freePort() throws Exception {
        // Port 0 lets the system choose. The socket closes on return, so the port is free, though
        // nothing holds it until the test binds it.
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }
}
