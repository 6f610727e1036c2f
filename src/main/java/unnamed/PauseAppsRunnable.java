package unnamed;

import android.content.pm.PackageInfo;

import java.util.ArrayList;

import ru.solvario.vpn.MainActivity;

/**
 * Kind 1 lists, off the UI thread, the installed apps that the bypass rules pause the tunnel
 * for, and answers with their package names on the UI thread.
 */
public final class PauseAppsRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final MethodResult result;

    public PauseAppsRunnable(int kind, MainActivity activity, MethodResult result) {
        this.kind = kind;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        BypassRules rules = new BypassRules(activity);
        ArrayList names = new ArrayList();
        for (PackageInfo info : activity.getPackageManager().getInstalledPackages(0)) {
            if (rules.shouldBypass(info.packageName)) names.add(info.packageName);
        }
        activity.runOnUiThread(() -> result.success(names));
    }
}
