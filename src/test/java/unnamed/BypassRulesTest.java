package unnamed;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Which installed apps go around the tunnel, and which pause it. */
@RunWith(stubs.HostRunner.class)
public class BypassRulesTest {
    Application app;

    @Before public void setUp() {
        app = RuntimeEnvironment.getApplication();
        install("com.bank.one", "ru.vk.store");
        install("com.any.shop", "com.huawei.appmarket");
        for (String pkg : new String[]{"com.x.MyBankApp", "org.corp.mail", "com.bank.never", "ru.maps", "com.plain", "com.kids.play"})
            install(pkg, null);
    }

    void install(String pkg, String installer) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (installer != null) shadowOf(app.getPackageManager()).setInstallSourceInfo(pkg, installer, installer);
    }

    void write(String json) throws Exception {
        Files.writeString(new File(app.getFilesDir(), "bypass-rules.json").toPath(), json.replace('\'', '"'));
    }

    BypassRules rules(String json) throws Exception {
        write(json);
        return new BypassRules(app);
    }

    /** One package per rule field; a `never` package stays in the tunnel whatever else matches it.
     *  Stores and prefixes in the file replace the defaults. */
    @Test public void selectsByEachFieldWithNeverWinning() throws Exception {
        BypassRules rules = rules("{'packages':['com.bank.one','com.bank.never'],'keywords':['MYBANK'],"
                + "'prefixes':['org.corp.'],'stores':['com.huawei.appmarket'],'never':['com.bank.never']}");
        assertEquals(Set.of("com.bank.one", "com.x.MyBankApp", "org.corp.mail", "com.any.shop"),
                rules.getInstalledPackageNames());
    }

    /** A file that does not parse leaves the defaults: the "ru." prefix (which this app, though
     *  it matches, never takes) and the ru.vk.store store. */
    @Test public void brokenFileKeepsDefaults() throws Exception {
        assertEquals(Set.of("ru.maps", "com.bank.one"), rules("{'packages': ['com.plain'").getInstalledPackageNames());
    }

    /** Answers are cached per package: changed rules count only once loadRules has read them. */
    @Test public void loadRulesClearsTheCache() throws Exception {
        BypassRules rules = rules("{'packages':['com.plain'],'prefixes':[],'stores':[]}");
        assertEquals(Set.of("com.plain"), rules.getInstalledPackageNames());
        write("{'packages':['com.kids.play'],'prefixes':[],'stores':[]}");
        rules.bypassPackages = Set.of("com.kids.play");
        assertEquals(Set.of("com.plain"), rules.getInstalledPackageNames());
        rules.loadRules();
        assertEquals(Set.of("com.kids.play"), rules.getInstalledPackageNames());
    }

    /** Pause packages and pause keywords pause; a `never` package and this app never do, and the
     *  direct-route fields play no part. */
    @Test public void shouldBypassFollowsPauseRules() throws Exception {
        BypassRules rules = rules("{'packages':['com.bank.one'],'pause_packages':['com.kids.play','com.bank.never'],"
                + "'pause_keywords':['Games','solvario'],'never':['com.bank.never']}");
        assertTrue(rules.shouldBypass("com.kids.play"));
        assertTrue(rules.shouldBypass("com.Games.tanks"));
        assertFalse(rules.shouldBypass("com.bank.never"));
        assertFalse(rules.shouldBypass(app.getPackageName()));
        assertFalse(rules.shouldBypass("com.bank.one"));
    }
}
