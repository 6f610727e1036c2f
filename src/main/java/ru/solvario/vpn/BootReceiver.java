/*
 * Restarts the VPN after a boot or an app update, but only when the saved launch settings ask for
 * it and the start needs no user interaction.
 */
package ru.solvario.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import java.io.File;

import org.json.JSONObject;

import unnamed.Equality;
import unnamed.FileHelpers;
import unnamed.VpnHelper;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        context.getClass();
        intent.getClass();
        // Any other broadcast action is ignored.
        if (!(Equality.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED") || Equality.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED") || Equality.areEqual(intent.getAction(), "android.intent.action.QUICKBOOT_POWERON"))) {
            return;
        }
        boolean wantOn = false;
        try {
            // A missing or unreadable launch.json, or bad JSON, lands in the catch and leaves
            // wantOn false, so no VPN starts.
            JSONObject json = new JSONObject(FileHelpers.readText(new File(context.getFilesDir(), "launch.json")));
            wantOn = json.optBoolean("wantOn", false);
        } catch (Exception ignored) {}
        if (!wantOn) {
            return;
        }
        if (SkinVpnService.running) {
            return;
        }
        // A non-null intent from prepare() means the user must still grant VPN permission, which
        // needs user interaction, so the start is skipped.
        if (VpnService.prepare(context) != null) {
            return;
        }
        VpnHelper.startVpn(context);
    }
}
