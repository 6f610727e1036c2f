package unnamed;

import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;

/**
 * Step 0 drops this app and the "never" packages. Step 1 accepts a package that goes around the
 * tunnel: listed in packages, starting with a prefix, containing a keyword, or installed by a
 * store; its answer stays in the rules' cache until loadRules clears it.
 */
public final class PackageStep implements Mapper {
    public final BypassRules rules;
    public final int kind;

    public PackageStep(BypassRules rules, int kind) {
        this.rules = rules;
        this.kind = kind;
    }

    @Override
    public Object map(Object item) {
        String name = ((PackageInfo) item).packageName;
        if (kind == 0) {
            return !Equality.areEqual(name, rules.context.getPackageName()) && !rules.neverPackages.contains(name);
        }
        Boolean cached = (Boolean) rules.cache.get(name);
        if (cached == null) {
            cached = goesDirect(name);
            rules.cache.put(name, cached);
        }
        return cached;
    }

    public boolean goesDirect(String name) {
        if (rules.bypassPackages.contains(name)) return true;
        for (Object prefix : rules.bypassPrefixes) {
            if (name.startsWith((String) prefix)) return true;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (Object keyword : rules.bypassKeywords) {
            if (lower.contains((String) keyword)) return true;
        }
        String installer;
        try {
            installer = Build.VERSION.SDK_INT >= 30
                    ? rules.packageManager.getInstallSourceInfo(name).getInstallingPackageName()
                    : rules.packageManager.getInstallerPackageName(name);
        } catch (Exception e) {
            installer = null;
        }
        return installer != null && rules.storePackages.contains(installer);
    }
}
