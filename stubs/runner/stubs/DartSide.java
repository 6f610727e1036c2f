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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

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
 * ":install PKG LABEL [INSTALLER]" installs an app, ":foreground PKG" brings an app to the
 * front (a usage event), ":consent" gives the user's VPN consent (":consent no" withdraws it),
 * ":result REQUEST CODE" answers the activity started for that request with that result code
 * (-1 is OK), ":canInstall true|false" sets the install permission, ":activities ACTION..." lets
 * only activities of those actions resolve from then on, ":wifi" makes the active
 * network Wi-Fi and reports the change, ":cellular" makes it cellular, ":tunnel" prints the
 * tunnel's disallowed apps, ":core" the running core's arguments and config, ":get URL" a GET on
 * a local URL.
 * It prints each activity the app starts and delivers those aimed at MainActivity to it as a new
 * intent (it is singleTop). Android's android_id is set. Run by `mvn test -Dtest=DartSide -Dcalls=FILE`.
 */
@RunWith(HostRunner.class)
public class DartSide {
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    ActivityController<MainActivity> activity;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.installCore(app);
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "5d1e0a7c9b3f2e41");
        activity = Robolectric.buildActivity(MainActivity.class).setup();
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
                    if (phone != null) phone.stop();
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
                case ":foreground":
                    shadowOf(app.getSystemService(android.app.usage.UsageStatsManager.class)).addEvent(args[0], System.currentTimeMillis(), 1);
                    break;
                case ":consent":
                    ShadowVpnService.setPrepareResult(args[0].equals("no")
                            ? new Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog") : null);
                    break;
                case ":result":
                    ShadowActivity.IntentForResult started;
                    do started = shadowOf(activity.get()).getNextStartedActivityForResult();
                    while (started.requestCode != Integer.parseInt(args[0]));
                    shadowOf(activity.get()).receiveResult(started.intent, Integer.parseInt(args[1]), null);
                    break;
                case ":canInstall":
                    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(Boolean.parseBoolean(args[0]));
                    break;
                case ":activities":
                    shadowOf(app).checkActivities(true);
                    for (String action : args) {
                        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
                        resolve.activityInfo = new android.content.pm.ActivityInfo();
                        resolve.activityInfo.packageName = "android";
                        resolve.activityInfo.name = action;
                        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), resolve);
                    }
                    break;
                case ":wifi":
                case ":cellular":
                    android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
                    shadowOf(caps).addTransportType(words[0].equals(":wifi") ? 1 : 0);
                    android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
                    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
                    if (words[0].equals(":wifi"))
                        for (android.net.ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) c.onAvailable(cm.getActiveNetwork());
                    break;
                case ":tunnel":
                    System.out.println("tunnel disallowed: " + ShadowVpnBuilder.last.disallowed);
                    break;
                case ":core":
                    Process core = ((ru.solvario.vpn.SkinVpnService) services.get("ru.solvario.vpn.SkinVpnService").get()).coreProcess;
                    String command = core.info().commandLine().orElse("?");
                    System.out.println("core: " + command.substring(command.indexOf("CoreStandIn") + 12));
                    String path = command.replaceAll(".* -c (\\S+).*", "$1");
                    System.out.println("core config: " + Files.readString(new File(path).toPath()).replaceAll("\\s+", " "));
                    break;
                case ":get":
                    try (java.io.InputStream in = new java.net.URL(args[0]).openStream()) {
                        System.out.println("get " + args[0] + ": " + new String(in.readAllBytes(), "UTF-8"));
                    }
                    break;
                default:
                    call(activity.get(), words[0], rest.isEmpty() ? null : plain(new JSONObject(rest)));
            }
            if (words[0].startsWith(":")) pump(300);
        }
        pump(500);
        for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
        if (phone != null) phone.stop();
    }

    void call(MainActivity activity, String method, Object arguments) throws Exception {
        boolean[] answered = {false};
        ShadowActivity.IntentForResult before = shadowOf(activity).peekNextStartedActivityForResult();
        activity.flutterEngine.invokeMethod("skinvpn/vpn", method, arguments, new MethodResult() {
            public void success(Object result) {
                System.out.println("result " + method + ": " + result);
                answered[0] = true;
            }

            public void error(String code, String message, Object details) {
                System.out.println("error " + method + ": " + code + " " + message);
                answered[0] = true;
            }

            public void notImplemented() {
                System.out.println("not implemented " + method);
                answered[0] = true;
            }
        });
        // Waits for the answer, which may come from a worker thread, for up to 15 s; a call that
        // started an activity for a result is answered after ":result".
        for (int i = 0; i < 300 && !answered[0] && shadowOf(activity).peekNextStartedActivityForResult() == before; i++) pump(50);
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
            List<Intent> started = new ArrayList<>();
            while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) started.add(0, start);
            for (Intent shown : started) {
                ComponentName to = shown.getComponent();
                System.out.println("activity: " + shown.getAction() + " " + shown.getDataString() + (to == null ? "" : " " + to.getShortClassName()));
                if (to != null && to.getClassName().equals(MainActivity.class.getName())) activity.newIntent(shown);
            }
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
