/*
 * Runs one action on the VPN service, chosen by the action code. Code 0 is a watchdog that
 * restarts the core process when it dies and gives up after repeated crashes; 1 checks the
 * foreground app; 2 and 4 shut down with different flags. Code 3 starts the VPN, 5 reloads bypass
 * rules, and 6 switches the core when the launch config changes; 6 and any higher code end by
 * enforcing the cellular route. Actions that touch the core or tunnel take service.lock and share
 * the stopping, running, lastRoute, configPath and coreProcess state.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.service.quicksettings.TileService;
import android.util.Log;

import java.util.NoSuchElementException;

import ru.solvario.vpn.SkinVpnService;
import ru.solvario.vpn.VpnTileService;

public final class VpnServiceTask implements Runnable {
    public final int action;
    public final SkinVpnService service;

    public VpnServiceTask(SkinVpnService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public final void run() {
        SkinVpnService service = this.service;
        switch (action) {
            // Polls every three seconds while the service is not stopping. It ends when
            // coreProcess is null, when the process died while stopping, on interrupt, or after
            // shutting down on repeated crashes.
            case 0: {
                // timestamps of recent core crashes
                TaskDeque crashTimes = new TaskDeque();
                try {
                    while (!service.stopping) {
                        Thread.sleep(3000L);
                        Process process = service.coreProcess;
                        if (process == null) {
                            return;
                        }
                        if (!process.isAlive()) {
                            if (!service.stopping) {
                                // Each death while not stopping is timestamped, and times more
                                // than 60000 ms old are dropped from the front, so the deque holds
                                // only the crashes of the last minute.
                                long currentTimeMillis = System.currentTimeMillis();
                                crashTimes.addLast(currentTimeMillis);
                                // forget crashes older than one minute
                                while (!crashTimes.isEmpty()) {
                                    if (crashTimes.isEmpty()) {
                                        throw new NoSuchElementException("ArrayDeque is empty.");
                                    } else if (currentTimeMillis - ((Number) crashTimes.elements[crashTimes.head]).longValue() <= 60000L) {
                                        break;
                                    } else {
                                        crashTimes.removeFirst();
                                    }
                                }
                                // More than 5 means a sixth death within a minute: deaths at 0,
                                // 10, 20, 30, 40 and 50 s leave six entries and stop the VPN with
                                // an error status instead of restarting.
                                if (crashTimes.count > 5) {
                                    VpnHelper.postStatus("error:Ядро постоянно падает");
                                    service.shutdownVpn(false);
                                    return;
                                }
                                // exitValue is valid here because isAlive has just confirmed the
                                // process ended.
                                Log.w("SKINVPN", "core exited (" + process.exitValue() + "), restarting");
                                VpnHelper.postStatus("crashed:" + process.exitValue());
                                synchronized (service.lock) {
                                    // Restarts only if nothing stopped or replaced the core while
                                    // this thread waited for the lock; action 6 swaps the process
                                    // under the same lock.
                                    if (!service.stopping && service.coreProcess == process) {
                                        service.startCore(service.configPath);
                                    }
                                }
                                continue;
                            }
                            return;
                        }
                    }
                    return;
                } catch (InterruptedException e) {
                    return;
                }
            }
            case 1: {
                try {
                    // One-shot check; any Exception is logged as a warning and the task ends
                    // without stopping the VPN.
                    service.checkForegroundApp();
                    return;
                } catch (Exception e) {
                    Log.w("SKINVPN", "foreground watch", e);
                    return;
                }
            }
            case 2: {
                // The only action that passes true to shutdownVpn; action 4 and the failure paths
                // pass false.
                service.shutdownVpn(true);
                return;
            }
            case 3:
                // The whole start runs under service.lock, so the watchdog restart and actions 5
                // and 6 wait until it finishes.
                synchronized (service.lock) {
                    try {
                        // The pair's first item is the config path and the second the route, where
                        // null means direct, as the status strings below show.
                        KeyValue launchConfig = service.loadLaunchConfig();
                        String configPath = (String) launchConfig.first;
                        String route = (String) launchConfig.second;
                        service.stopping = false;
                        // Order matters here: the previous state is torn down, then the core is
                        // started and awaited, and the rules are loaded before the tunnel starts;
                        // running is set only once the tunnel is up.
                        service.teardown();
                        service.startCore(configPath);
                        service.configPath = configPath;
                        SkinVpnService.lastRoute = route;
                        service.waitForCore();
                        ((BypassRules) service.ruleSource.getValue()).loadRules();
                        service.startTunnel();
                        SkinVpnService.running = true;
                        // Notifying with id 1 replaces any earlier notification posted under the
                        // same id.
                        service.getSystemService(NotificationManager.class).notify(1, service.buildNotification(true));
                        TileService.requestListeningState(service, new ComponentName(service, VpnTileService.class));
                        VpnHelper.postStatus("connected");
                        String lastRoute = SkinVpnService.lastRoute;
                        VpnHelper.postStatus(lastRoute != null ? "route:phone:".concat(lastRoute) : "route:direct");
                        // Background helpers start only after the connected and route statuses are
                        // posted.
                        service.startCdnShim();
                        service.startWorker();
                        service.startPolling();
                        service.startKeeper();
                        return;
                    } catch (Exception e) {
                        Log.e("SKINVPN", "start failed", e);
                        VpnHelper.postStatus("error:" + e.getMessage());
                        service.shutdownVpn(false);
                        return;
                    }
                }
            case 4: {
                service.shutdownVpn(false);
                return;
            }
            case 5:
                synchronized (service.lock) {
                    // Skips when the VPN is off or shutting down, so a refresh never restarts a
                    // tunnel that is not running.
                    if (!SkinVpnService.running || service.stopping) {
                        return;
                    }
                    try {
                        ((BypassRules) service.ruleSource.getValue()).loadRules();
                        // The tunnel restarts only when no package is paused and the installed
                        // package names from the rules differ from directApps.
                        if (service.pausedPackage == null && !((BypassRules) service.ruleSource.getValue()).getInstalledPackageNames().equals(service.directApps)) {
                            service.startTunnel();
                        }
                        return;
                    } catch (Exception e) {
                        Log.w("SKINVPN", "refresh failed", e);
                        return;
                    }
                }
            case 6:
                synchronized (service.lock) {
                    // The route check runs only while the VPN is up and not stopping.
                    if (SkinVpnService.running && !service.stopping) {
                        try {
                            KeyValue launchConfig = service.loadLaunchConfig();
                            String configPath = (String) launchConfig.first;
                            String route = (String) launchConfig.second;
                            // Either a new config path or a new route triggers a switch, and a
                            // null route is logged as direct.
                            if (!Equality.areEqual(configPath, service.configPath) || !Equality.areEqual(route, SkinVpnService.lastRoute)) {
                                Log.i("SKINVPN", "route -> ".concat(route == null ? "direct" : route));
                                Process process = service.coreProcess;
                                if (process != null) {
                                    // The old core is destroyed and given up to 5 seconds to exit
                                    // before the new one starts; holding service.lock keeps the
                                    // watchdog's restart block waiting until the switch is done.
                                    process.destroy();
                                    process.waitFor(5L, java.util.concurrent.TimeUnit.SECONDS);
                                }
                                service.startCore(configPath);
                                service.configPath = configPath;
                                SkinVpnService.lastRoute = route;
                                service.waitForCore();
                                String lastRoute = SkinVpnService.lastRoute;
                                VpnHelper.postStatus(lastRoute != null ? "route:phone:".concat(lastRoute) : "route:direct");
                            }
                        } catch (Exception e) {
                            // A failed check is only logged, and the route enforcement below still
                            // runs.
                            Log.w("SKINVPN", "route check failed", e);
                        }
                    }
                }
                // Runs after the lock is released, whatever the check found.
                service.enforceCellularRoute();
                return;
            default: {
                // Any code above 6 only enforces the cellular route.
                service.enforceCellularRoute();
                return;
            }
        }
    }
}
