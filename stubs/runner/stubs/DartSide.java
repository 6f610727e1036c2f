package stubs;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import ru.solvario.vpn.MainActivity;
import unnamed.MethodResult;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Dart side of the Flutter UI. It starts the app under Robolectric as Android
 * does, listens on the status channel and sends each call of the file named by -Dcalls, one a
 * line: a method name, then its arguments as JSON. It prints each answer and status event.
 * Lines starting with ":" are the host's acts: ":link URI [token]" hands MainActivity a link,
 * ":wait MS" lets MS milliseconds pass, ":gateway IP" sets the Wi-Fi gateway, ":phone USER PASS"
 * starts the phone's proxy on port 46880, ":file NAME TEXT" writes the app's file NAME,
 * ":install PKG LABEL [INSTALLER]" installs an app, ":usage-access" grants usage access,
 * ":foreground PKG" brings an app to the front (a usage event), ":wifi" reports a Wi-Fi network
 * change, ":cellular" makes the active network cellular, ":tunnel" prints the tunnel's disallowed
 * apps, ":core" the running core's command line and ":get URL" a GET on a local URL.
 * Run by `mvn test -Dtest=DartSide -Dcalls=FILE`.
 */
@RunWith(HostRunner.class)
public class DartSide {
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    int pending;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.installCore(app);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        activity.get().flutterEngine.listen("skinvpn/status", event -> System.out.println("event: " + event));
        PhoneProxy phone = null;
        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            String[] args = rest.split("\\s+");
            switch (words[0]) {
                case ":link":
                    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(args[0]));
                    if (args.length > 1) link.putExtra("token", args[1]);
                    activity.newIntent(link);
                    break;
                case ":wait":
                    pump(Long.parseLong(args[0]));
                    break;
                case ":gateway":
                    android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
                    byte[] ip = java.net.InetAddress.getByName(args[0]).getAddress();
                    dhcp.gateway = (ip[0] & 0xff) | (ip[1] & 0xff) << 8 | (ip[2] & 0xff) << 16 | (ip[3] & 0xff) << 24;
                    shadowOf(app.getSystemService(android.net.wifi.WifiManager.class)).setDhcpInfo(dhcp);
                    break;
                case ":phone":
                    phone = PhoneProxy.start(46880, args[0], args[1]);
                    break;
                case ":file":
                    Files.writeString(new File(app.getFilesDir(), args[0]).toPath(), rest.substring(args[0].length()).trim());
                    break;
                case ":install":
                    android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
                    info.packageName = args[0];
                    info.applicationInfo = new android.content.pm.ApplicationInfo();
                    info.applicationInfo.packageName = args[0];
                    info.applicationInfo.nonLocalizedLabel = args[1];
                    shadowOf(app.getPackageManager()).installPackage(info);
                    if (args.length > 2) shadowOf(app.getPackageManager()).setInstallSourceInfo(args[0], args[2], args[2]);
                    break;
                case ":usage-access":
                    shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                            android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), 0);
                    break;
                case ":foreground":
                    shadowOf(app.getSystemService(android.app.usage.UsageStatsManager.class)).addEvent(args[0], System.currentTimeMillis(), 1);
                    break;
                case ":wifi":
                    android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
                    for (android.net.ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) c.onAvailable(cm.getActiveNetwork());
                    break;
                case ":cellular":
                    android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
                    shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_CELLULAR);
                    android.net.ConnectivityManager conn = app.getSystemService(android.net.ConnectivityManager.class);
                    shadowOf(conn).setNetworkCapabilities(conn.getActiveNetwork(), caps);
                    break;
                case ":tunnel":
                    System.out.println("tunnel disallowed: " + ShadowVpnBuilder.last.disallowed);
                    break;
                case ":core":
                    Process core = ((ru.solvario.vpn.SkinVpnService) services.get("ru.solvario.vpn.SkinVpnService").get()).coreProcess;
                    String command = core.info().commandLine().orElse("?");
                    System.out.println("core: " + command.substring(command.indexOf("CoreStandIn") + 12));
                    break;
                case ":get":
                    try (java.io.InputStream in = new java.net.URL(args[0]).openStream()) {
                        System.out.println("get " + args[0] + ": " + new String(in.readAllBytes(), "UTF-8"));
                    }
                    break;
                default:
                    call(activity.get(), words[0], rest.isEmpty() ? null : plain(new JSONObject(rest)));
            }
        }
        pump(500);
        for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
        if (phone != null) phone.stop();
    }

    void call(MainActivity activity, String method, Object arguments) throws Exception {
        pending++;
        activity.flutterEngine.invokeMethod("skinvpn/vpn", method, arguments, new MethodResult() {
            public void success(Object result) {
                System.out.println("result " + method + ": " + result);
                pending--;
            }

            public void error(String code, String message, Object details) {
                System.out.println("error " + method + ": " + code + " " + message);
                pending--;
            }

            public void notImplemented() {
                System.out.println("not implemented " + method);
                pending--;
            }
        });
        // Waits for the answer, which may come from a worker thread, for up to 15 s.
        for (int i = 0; i < 300 && pending > 0; i++) pump(50);
        pump(200);
    }

    /**
     * Lets time pass as Android would: runs the main looper and delivers the services' starts.
     */
    void pump(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent start;
            while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                ComponentName component = start.getComponent();
                ServiceController<? extends Service> controller = services.get(component.getClassName());
                if (controller == null) {
                    controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), start).create();
                    services.put(component.getClassName(), controller);
                }
                controller.withIntent(start).startCommand(0, 1);
            }
            for (Iterator<ServiceController<? extends Service>> i = services.values().iterator(); i.hasNext(); ) {
                ServiceController<? extends Service> controller = i.next();
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    controller.destroy();
                    i.remove();
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * JSON as the standard codec hands it to Java: Map, List, String, Boolean, Integer or Long,
     * Double and null.
     */
    static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(plain(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
