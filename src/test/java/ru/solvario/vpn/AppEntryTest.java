/*
 * Robolectric tests that drive MainActivity through its method channel and check the answers, the
 * activities and services it starts, and the events on the status channel. Each test starts a
 * fresh activity with the service marked not running. call records one answer per call in order;
 * answer finishes a pending for-result activity with a chosen code; await idles the main looper
 * until enough answers exist; apk and launch write the files the code reads.
 * ShadowVpnService.setPrepareResult steers consent: null means consent is already given, and
 * CONSENT means a consent screen is needed.
 */
package ru.solvario.vpn;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowVpnService;

import stubs.HostRunner;
import stubs.ShadowTileHost;
import unnamed.MethodResult;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Prepare, installApk, openUrl, stableId, openUsageAccess, links, the tile, the boot receiver. */
@RunWith(HostRunner.class)
@Config(shadows = ShadowTileHost.class)
public class AppEntryTest {
    /**
     * When prepare returns this intent, the tests check that this same instance is what the
     * activity started for consent.
     */
    static final Intent CONSENT = new Intent("consent");
    /**
     * Copy-on-write lists accept additions from another thread while the test thread reads them.
     */
    final List<Object> answers = new CopyOnWriteArrayList<>();
    final List<Object> events = new CopyOnWriteArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * The thread that delivered the latest success, checked against the main looper's thread.
     */
    Thread answeredOn;

    @Before public void start() {
        // running is static and outlives a test, so it is reset before each one.
        SkinVpnService.running = false;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Records every status event, such as "sso" after a login link.
        activity.flutterEngine.listen("skinvpn/status", events::add);
    }

    void call(String method, Object arguments) {
        // Each outcome becomes one entry: the success value, "error <code>" or "not implemented",
        // so one list comparison checks both order and kind.
        activity.flutterEngine.invokeMethod("skinvpn/vpn", method, arguments, new MethodResult() {
            public void success(Object result) { answeredOn = Thread.currentThread(); answers.add(result); }
            public void error(String code, String message, Object details) { answers.add("error " + code); }
            public void notImplemented() { answers.add("not implemented"); }
        });
    }

    /** Finishes the activity started for requestCode with resultCode, as Android does. */
    Intent answer(int requestCode, int resultCode) {
        IntentForResult started;
        // Pops started-for-result activities until one has requestCode and drops the others; one
        // must be pending, because a null entry ends in an exception.
        do started = shadowOf(activity).getNextStartedActivityForResult(); while (started.requestCode != requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, null);
        return started.intent;
    }

    void await(int count) throws InterruptedException {
        // Polls up to 250 rounds 20 ms apart, about 5 seconds, and idles the main looper each
        // round so posted answers can run.
        for (int i = 0; i < 250 && answers.size() < count; i++) { shadowOf(getMainLooper()).idle(); Thread.sleep(20); }
    }

    String apk() throws Exception {
        File apk = new File(app.getFilesDir(), "update.apk");
        // Four bytes that start like a zip file; the content is not a real package.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        return apk.getPath();
    }

    File launch(boolean wantOn) throws Exception {
        File file = new File(app.getFilesDir(), "launch.json");
        // Same shape that setWantOn rewrites and BootReceiver reads: a config name plus wantOn.
        Files.writeString(file.toPath(), "{\"config\":\"c.json\",\"wantOn\":" + wantOn + "}");
        return file;
    }

    @Test public void prepareAnswersAtOnceWithConsentElseAfterTheConsentScreen() {
        ShadowVpnService.setPrepareResult(null);
        call("prepare", null);
        ShadowVpnService.setPrepareResult(CONSENT);
        call("prepare", null);
        // Only the first call has answered: with consent already given it answers true at once,
        // while the second waits on the consent screen.
        assertEquals(List.of(true), answers);
        // The second call started the very CONSENT intent under request code 7001, and RESULT_OK
        // makes it answer true.
        assertSame(CONSENT, answer(7001, RESULT_OK));
        call("prepare", null);
        answer(7001, RESULT_CANCELED);
        // RESULT_CANCELED makes the third answer false.
        assertEquals(List.of(true, true, false), answers);
    }

    @Test public void installApkWithPermissionCommitsASessionAndAnswersOnTheUiThread() throws Exception {
        // Installs from unknown sources are allowed, so with ask false the install goes ahead.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        call("installApk", Map.of("path", apk(), "ask", false));
        await(1);
        assertEquals(Arrays.asList((Object) null), answers);
        // The success answer must arrive on the main looper's thread.
        assertSame(getMainLooper().getThread(), answeredOn);
        // The session was committed: the installer's report goes to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A path to a missing file fails with code "install".
        call("installApk", Map.of("path", "/no/such.apk", "ask", false));
        await(2);
        assertEquals("error install", answers.get(1));
    }

    @Test public void installApkWithoutPermissionFailsOrAsksInSettings() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // Without permission and with ask false, the call fails at once with "permission".
        call("installApk", Map.of("path", apk(), "ask", false));
        // Without ask, the activity opens the unknown-sources settings page under request code
        // 7003; cancelling it while the permission is still missing also fails with "permission".
        call("installApk", Map.of("path", apk()));
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", answer(7003, RESULT_CANCELED).getAction());
        call("installApk", Map.of("path", apk()));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);   // granted in the settings screen
        // The result code is canceled, yet the third call succeeds: on return the activity goes by
        // the permission, re-checked, and not by the result code.
        answer(7003, RESULT_CANCELED);
        await(3);
        assertEquals(Arrays.asList("error permission", "error permission", null), answers);
    }

    @Test public void opensPagesAndGivesTheStableId() {
        // stableId answers with this android_id from Robolectric's secure settings.
        Settings.Secure.putString(app.getContentResolver(), "android_id", "a1b2c3");
        call("openUrl", Map.of("url", "https://example.com/x"));
        // openUrl without a url still answers null but starts nothing; only two activities are
        // popped below before null.
        call("openUrl", Map.of());
        call("stableId", null);
        call("openUsageAccess", null);
        assertEquals(Arrays.asList(null, null, "a1b2c3", null), answers);
        // getNextStartedActivity pops the most recent start first, so openUsageAccess's per-app
        // page comes before the url.
        assertEquals("package:ru.solvario.vpn", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("https://example.com/x", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Where only the general usage access page exists, that one opens.
        ResolveInfo general = new ResolveInfo();
        general.activityInfo = new ActivityInfo();
        general.activityInfo.packageName = "com.android.settings";
        general.activityInfo.name = "UsageAccess";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), general);
        // With checkActivities on, starting an intent that nothing resolves throws; the per-app
        // page has no handler here, so the activity must open the general page, with no data.
        shadowOf(app).checkActivities(true);
        call("openUsageAccess", null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, opened.getAction());
        assertNull(opened.getData());
    }

    @Test public void loginLinkNeedsItsTokenAndInstallReportsAreNoLinks() {
        // A login link with its token extra is kept for takeSso, which answers a state and token
        // map and posts "sso".
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("skinvpn://login?state=S1")).putExtra("token", "T1"));
        shadowOf(getMainLooper()).idle();
        call("takeSso", null);
        // A link without a token is not kept: the second takeSso answers null, which also shows
        // that the first takeSso consumed S1.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("skinvpn://login?state=S2")));
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // An installer status of pending user action carries the confirm intent, which the
        // activity starts rather than reading as a link.
        controller.newIntent(new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(getMainLooper()).idle();
        call("takeSso", null);
        assertEquals(Arrays.asList(Map.of("state", "S1", "token", "T1"), null), answers);
        // Exactly one "sso" event: neither the tokenless link nor the installer report adds one.
        assertEquals(List.of("sso"), events);
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test public void tileShowsTheStateAndAClickStopsStartsOrOpensTheApp() throws Exception {
        VpnTileService service = Robolectric.buildService(VpnTileService.class).create().get();
        Tile tile = service.getQsTile();
        // onStartListening sets the tile's state from SkinVpnService.running.
        service.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        assertEquals("SKINVPN", tile.getLabel());
        SkinVpnService.running = true;
        service.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getState());

        File launch = launch(true);
        // While running, a click sends STOP to the service and writes wantOn false into
        // launch.json.
        service.onClick();
        assertEquals("ru.solvario.vpn.STOP", shadowOf(app).getNextStartedService().getAction());
        assertFalse(new JSONObject(Files.readString(launch.toPath())).getBoolean("wantOn"));
        SkinVpnService.running = false;
        ShadowVpnService.setPrepareResult(null);
        // Stopped with consent given, a click starts the service with no action, as
        // VpnHelper.startVpn does.
        service.onClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SkinVpnService.class.getName(), start.getComponent().getClassName());
        assertNull(start.getAction());

        ShadowVpnService.setPrepareResult(CONSENT);
        // When consent is still needed, a click starts no service and opens MainActivity instead.
        service.onClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void bootStartsTheWantedVpnOnlyOnItsActionsWithConsent() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        launch(true);
        // With wantOn true and consent given, each of these three actions starts the service, and
        // each start is popped in turn.
        for (String action : List.of(Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON", Intent.ACTION_MY_PACKAGE_REPLACED)) {
            app.sendBroadcast(new Intent(action));
            shadowOf(getMainLooper()).idle();
            assertEquals(SkinVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        // None of the last three broadcasts starts a service: an unrelated action sent straight to
        // the receiver, boot with wantOn false, and boot without consent. One idle at the end runs
        // them all, and the single null check covers each one.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON).setClass(app, BootReceiver.class));
        launch(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        launch(true);
        ShadowVpnService.setPrepareResult(CONSENT);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
