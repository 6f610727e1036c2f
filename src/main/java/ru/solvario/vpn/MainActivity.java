/*
 * Hosts the Flutter UI and connects it to the VPN service. Method calls go to VpnMethodHandler,
 * and status events reach the Dart listener through SkinVpnService.pendingState. SSO deep links
 * are parsed into ssoParams before an "sso" event is sent. Activity results complete two kinds of
 * pending request kept in fields: the VPN permission prompt and the install-permission screen.
 * Each incoming intent is first offered to FileUtils.consumeIntent, and only an intent it does not
 * take is checked as a deep link.
 */
package ru.solvario.vpn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.Map;

import unnamed.BaseActivity;
import unnamed.Equality;
import unnamed.FileExtractTask;
import unnamed.FileUtils;
import unnamed.EventSink;
import unnamed.FlutterEngine;
import unnamed.KeyValue;
import unnamed.MethodResult;
import unnamed.Maps;
import unnamed.StreamHandler;
import unnamed.TunnelListener;
import unnamed.VpnHelper;
import unnamed.VpnMethodHandler;

public final class MainActivity extends BaseActivity {

    /**
     * Request code for the install-permission round trip; onActivityResult matches on it to resume
     * pendingInstall.
     */
    public final int installRequestCode = 7003;

    /**
     * Holds the source (first) and the MethodResult (second) of an install that is waiting on the
     * permission screen.
     */
    public KeyValue pendingInstall;

    public final int requestCode = 7001;

    /**
     * Answered with true or false once the VPN permission screen returns, then cleared.
     */
    public MethodResult pendingPermissionCallback;

    /**
     * SSO values from the last accepted deep link: either "code" alone, or "state" and "token".
     */
    public Map ssoParams;

    /**
     * Method calls arrive on the "skinvpn/vpn" channel. While the Dart side listens on
     * "skinvpn/status", the service's status tags go to its event sink.
     */
    @Override
    public final void configureFlutterEngine(FlutterEngine engine) {
        engine.setMethodCallHandler("skinvpn/vpn", new VpnMethodHandler(this));
        engine.setStreamHandler("skinvpn/status", new StreamHandler() {
            @Override
            public void onListen(Object arguments, EventSink events) {
                SkinVpnService.pendingState = new TunnelListener(0, events);
            }

            @Override
            public void onCancel(Object arguments) {
                SkinVpnService.pendingState = null;
            }
        });
    }

    public final void handleDeepLink(Intent intent) {
        Uri data = intent.getData();
        // Only skinvpn: URIs count as deep links; any other intent is left untouched.
        if (data == null || !Equality.areEqual(data.getScheme(), "skinvpn")) return;
        String state = data.getQueryParameter("state");
        // The token comes from an intent extra, not from the URI query.
        String token = intent.getStringExtra("token");
        String code = data.getQueryParameter("code");

        Intent reset = new Intent(this, MainActivity.class);
        // The intent is replaced before validation, so a later getIntent() does not see the link
        // again, even when the link is rejected.
        setIntent(reset);

        if (Equality.areEqual(data.getHost(), "add")) {
            if (code == null || code.length() == 0) return;
            this.ssoParams = Collections.singletonMap("code", code);
            VpnHelper.sendEvent("sso");
        } else if (Equality.areEqual(data.getHost(), "login")) {
            if (state == null || state.length() == 0 || token == null || token.length() == 0) return;
            this.ssoParams = Maps.mapOf(new KeyValue("state", state), new KeyValue("token", token));
            VpnHelper.sendEvent("sso");
        }
    }

    @Override
    public final void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        if (request == requestCode) {
            MethodResult callback = pendingPermissionCallback;
            if (callback != null) callback.success(resultCode == RESULT_OK);
            pendingPermissionCallback = null;
        }
        if (request == installRequestCode) {
            KeyValue pending = pendingInstall;
            if (pending != null) {
                String source = (String) pending.first;
                MethodResult calledBack = (MethodResult) pending.second;
                pendingInstall = null;
                // Checked again on return, because the user may have left the settings screen
                // without granting the permission.
                boolean can = getPackageManager().canRequestPackageInstalls();
                if (can) {
                    new Thread(new FileExtractTask(this, source, calledBack)).start();
                } else {
                    calledBack.error("permission", "no install permission", null);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent == null) return;
        if (FileUtils.consumeIntent(this, intent)) return;
        handleDeepLink(intent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        intent.getClass();
        super.onNewIntent(intent);
        if (FileUtils.consumeIntent(this, intent)) return;
        handleDeepLink(intent);
    }
}
