/*
 * Starts SkinVpnService under Robolectric with a core config and a launch.json asking for the VPN
 * to be on. It then follows the service's lifecycle through the events its pending TunnelListener
 * emits. start writes the core config and runs create and one start command. await idles the main
 * looper every 50 ms until an event with the wanted prefix appears, and RoutesTest reuses it. The
 * tests cover a full connect with packet counting through TProxyService, a STOP intent, a config
 * the core rejects, and the watchdog restarting a killed core until it gives up.
 */
package ru.solvario.vpn;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import hev.htproxy.TProxyService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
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
import org.robolectric.shadows.ShadowVpnService;

import stubs.Host;
import stubs.HostRunner;
import stubs.ShadowVpnBuilder;
import unnamed.EventSink;
import unnamed.TunnelListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start sequence, stop, a core that refuses its config, and the core watchdog. */
@RunWith(HostRunner.class)
public class VpnStartTest {
    /**
     * A minimal config: a mixed inbound on loopback port 46808 and a single direct outbound.
     */
    static final String CONFIG = "{\"inbounds\":[{\"type\":\"mixed\",\"listen\":\"127.0.0.1\",\"listen_port\":46808}],"
            + "\"outbounds\":[{\"type\":\"direct\",\"tag\":\"direct\"}]}";
    final List<String> events = new CopyOnWriteArrayList<>();
    Application app;
    File config;
    ServiceController<SkinVpnService> controller;

    @Before public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);   // the user's VPN consent is in place
        Host.installCore(app);
        config = new File(app.getFilesDir(), "config.json");
        Files.writeString(new File(app.getFilesDir(), "launch.json").toPath(), "{\"config\":\"" + config + "\",\"wantOn\":true}");
        // Static state carries over between tests, so running is cleared and a fresh listener
        // feeds events.
        SkinVpnService.running = false;
        SkinVpnService.pendingState = new TunnelListener(0, (EventSink) e -> events.add((String) e));
    }

    @After public void tearDown() throws Exception {
        // The core is read before destroy and waited on afterwards, so no test leaves a core
        // running. A test that never built the service has nothing to stop.
        if (controller == null) return;
        Process core = controller.get().coreProcess;
        controller.destroy();
        if (core != null) core.waitFor();
    }

    SkinVpnService start(String coreConfig) throws Exception {
        Files.writeString(config.toPath(), coreConfig);
        controller = Robolectric.buildService(SkinVpnService.class).create().startCommand(0, 1);
        return controller.get();
    }

    String await(String prefix, int seconds) throws Exception {
        return await(events, prefix, seconds);
    }

    /** Runs the main looper until an event starting with prefix arrives; returns it. */
    static String await(List<String> events, String prefix, int seconds) throws Exception {
        // Every pass scans all events, so an event that arrived before the call is found too. The
        // first match in arrival order is returned, even an older one.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String e : events) if (e.startsWith(prefix)) return e;
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }

    @Test public void startConnectsAndCountsPackets() throws Exception {
        SkinVpnService service = start(CONFIG);
        await("connected", 20);
        assertEquals("route:direct", await("route:", 1));
        assertTrue(SkinVpnService.running);
        assertTrue(TProxyService.TProxyIsRunning());
        ShadowVpnBuilder tun = ShadowVpnBuilder.last;
        assertTrue(tun.addresses.contains("172.19.0.1/30"));
        assertTrue(tun.routes.contains("0.0.0.0/0"));
        assertEquals(List.of("172.19.0.2"), tun.dnsServers);
        assertTrue(tun.disallowed.contains(app.getPackageName()));
        // Writing one 84-byte packet to the tunnel descriptor should make the first two counters
        // read 1 packet and 84 bytes.
        try (FileOutputStream out = new FileOutputStream(tun.tun)) {
            out.write(new byte[84]);
        }
        // The counters may lag the write, so they are polled up to 40 times at 50 ms, two seconds
        // in all.
        for (int i = 0; i < 40 && TProxyService.TProxyGetStats()[0] < 1; i++) Thread.sleep(50);
        assertArrayEquals(new long[]{1, 84}, java.util.Arrays.copyOf(TProxyService.TProxyGetStats(), 2));
        new Socket("127.0.0.1", 46808).close();   // the core's SOCKS5 inbound
        assertTrue(service.coreProcess.isAlive());
    }

    @Test public void stopEndsTunnelAndCore() throws Exception {
        SkinVpnService service = start(CONFIG);
        await("connected", 20);
        Process core = service.coreProcess;
        // STOP reaches the same service as a second start command, with start id 2.
        controller.withIntent(new Intent(app, SkinVpnService.class).setAction("ru.solvario.vpn.STOP")).startCommand(0, 2);
        await("stopped", 10);
        assertFalse(SkinVpnService.running);
        assertFalse(TProxyService.TProxyIsRunning());
        assertTrue(core.waitFor(5, java.util.concurrent.TimeUnit.SECONDS));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test public void refusedConfigReportsErrorWithLog() throws Exception {
        start("not json");
        String error = await("error:", 20);
        // The error event carries the core's log, which must include its FATAL line.
        assertTrue(error, error.contains("FATAL"));
        assertFalse(events.contains("connected"));
        assertFalse(SkinVpnService.running);
        assertFalse(TProxyService.TProxyIsRunning());
    }

    @Test public void watchdogRestartsThenGivesUpOnCrashLoop() throws Exception {
        SkinVpnService service = start(CONFIG);
        await("connected", 20);
        Process first = service.coreProcess;
        // Killing the core wakes the watchdog, which reports a crashed event and then starts a new
        // process.
        first.destroyForcibly().waitFor();
        await("crashed:", 10);
        // Waits up to five seconds for a replacement that is alive.
        for (int i = 0; i < 100 && (service.coreProcess == first || !service.coreProcess.isAlive()); i++) Thread.sleep(50);
        assertNotSame(first, service.coreProcess);
        assertTrue(SkinVpnService.running);
        // From now on every restart meets a config the core refuses: more than five crashes in a
        // minute end the VPN.
        Files.writeString(config.toPath(), "{}");
        // Counting the first kill, exactly five crashed events are reported before the watchdog
        // gives up with this error and then stops.
        service.coreProcess.destroyForcibly().waitFor();
        assertEquals("error:Ядро постоянно падает", await("error:", 40));
        await("stopped", 5);
        assertFalse(SkinVpnService.running);
        assertEquals(5, events.stream().filter(e -> e.startsWith("crashed:")).count());
    }
}
