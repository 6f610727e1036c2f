package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

import ru.solvario.vpn.SkinVpnService;

/**
 * The app's shared calls into the VPN service and to the Dart side.
 */
public class VpnHelper {
    /**
     * Starts SkinVpnService in the foreground with no action, which runs its start sequence.
     */
    public static void startVpn(Context context) {
        context.startForegroundService(new Intent(context, SkinVpnService.class));
    }

    /**
     * Rewrites wantOn in launch.json, which BootReceiver reads; without the file nothing is saved.
     */
    public static void setWantOn(Context context, boolean wantOn) {
        try {
            File file = new File(context.getFilesDir(), "launch.json");
            JSONObject json = new JSONObject(FileHelpers.readText(file));
            FileHelpers.writeText(file, json.put("wantOn", wantOn).toString());
        } catch (Exception e) {
            Log.w("SKINVPN", "wantOn", e);
        }
    }

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager ops = context.getSystemService(AppOpsManager.class);
        return ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Hands one event string to the Dart side's status listener on the main thread.
     */
    public static void postStatus(String text) {
        SkinVpnService.mainHandler.post(new TaskRunnable(5, text));
    }

    public static void report(String text) {
        postStatus(text);
    }

    public static void sendEvent(String text) {
        postStatus(text);
    }

    /**
     * Rethrows the cause of a failed result; any other result passes.
     */
    public static void checkResult(Object result) {
        if (result instanceof FailedResult) throw VpnHelper.<RuntimeException>sneakyThrow(((FailedResult) result).cause);
    }

    /**
     * The suspend function that ResumableState resumes: it has one suspension point, so a
     * resumption finishes with the value it was resumed with.
     */
    public static Object resumeSuspended(Object first, Object second, boolean flag, ResumableState state) {
        checkResult(state.result);
        state.label &= Integer.MAX_VALUE;
        return state.result;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
