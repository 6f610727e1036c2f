package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import java.io.File;

import org.json.JSONObject;

public abstract class NetworkUtils {
    /**
     * The Wi-Fi gateway's IPv4 address, where the phone's proxy is looked for, or null.
     */
    public static String findPhoneHost(Context context) {
        WifiManager wifi = context.getApplicationContext().getSystemService(WifiManager.class);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) return null;
        // DhcpInfo keeps the address with its first byte lowest.
        int g = dhcp.gateway;
        return (g & 0xff) + "." + (g >> 8 & 0xff) + "." + (g >> 16 & 0xff) + "." + (g >>> 24);
    }

    public static String getWifiGateway(Context context) {
        return findPhoneHost(context);
    }

    /**
     * Whether the active network runs over cellular; with the VPN up its capabilities carry the
     * underlying transport.
     */
    public static boolean isOnCellular(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /**
     * The Clash API controller that the core config names, or null when it names none.
     */
    public static ControllerApi openController(File configFile) {
        try {
            JSONObject api = new JSONObject(FileHelpers.readText(configFile))
                    .getJSONObject("experimental").getJSONObject("clash_api");
            String address = api.optString("external_controller");
            if (address.isEmpty()) return null;
            return new ControllerApi(address, api.optString("secret"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The suspend function that SuspendingResult resumes; it finishes with the resumed value.
     */
    public static Object runSuspended(Object first, SuspendingResult state) {
        VpnHelper.checkResult(state.result);
        state.label &= Integer.MAX_VALUE;
        return state.result;
    }
}
