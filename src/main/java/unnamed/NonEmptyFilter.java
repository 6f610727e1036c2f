package unnamed;

import android.content.pm.PackageInfo;

/**
 * Accepts a package with a non-empty name.
 */
public final class NonEmptyFilter implements Mapper {
    @Override
    public Object map(Object item) {
        String name = item == null ? null : ((PackageInfo) item).packageName;
        return name != null && !name.isEmpty();
    }
}
