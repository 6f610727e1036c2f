/*
 * Drives MainActivity under Robolectric and checks the two channels of its Flutter engine: method
 * calls on skinvpn/vpn and events on skinvpn/status. start builds and sets up the activity, then
 * subscribes the events list to status events. call records every reply in answers, turning errors
 * and missing methods into strings, so each test can compare one ordered list of replies. The main
 * looper is idled before each check so that queued replies and events have landed.
 */
package ru.solvario.vpn;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.HostRunner;
import unnamed.MethodResult;
import unnamed.VpnHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class ChannelTest {
    /**
     * Replies in the order the calls complete; JUnit makes a new test instance per method, so each
     * test starts with an empty list.
     */
    final List<Object> answers = new ArrayList<>();
    final List<Object> events = new ArrayList<>();

    MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controller.get().flutterEngine.listen("skinvpn/status", events::add);
        return controller.get();
    }

    void call(MainActivity activity, String method) {
        activity.flutterEngine.invokeMethod("skinvpn/vpn", method, null, new MethodResult() {
            public void success(Object result) { answers.add(result); }
            public void error(String code, String message, Object details) { answers.add("error " + code); }
            public void notImplemented() { answers.add("not implemented"); }
        });
    }

    @Test
    public void methodsAndStatusEventsCrossTheChannel() {
        MainActivity activity = start(null);
        call(activity, "isRunning");
        call(activity, "noSuchMethod");
        VpnHelper.report("stopped");
        // Status reports reach the listener through the main looper, so it is idled before events
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, "not implemented"), answers);
        assertEquals(List.of("stopped"), events);

        // After cancel, the later connected report must not be appended, so events stays at the
        // single stopped entry.
        activity.flutterEngine.cancel("skinvpn/status");
        VpnHelper.report("connected");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("stopped"), events);
    }

    @Test
    public void addLinkHandsItsCodeOutOnce() {
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("skinvpn://add?code=ABC")));
        // The activity handles the view intent before takeSso is called. The first call hands out
        // the code, the second gets null, and the intent's data is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        call(activity, "takeSso");
        call(activity, "takeSso");
        assertEquals(Collections.singletonMap("code", "ABC"), answers.get(0));
        assertNull(answers.get(1));
        assertNull(activity.getIntent().getData());
    }
}
