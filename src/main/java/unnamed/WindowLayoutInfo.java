package unnamed;

import java.util.List;

/**
 * Immutable value holding a window's display features.
 */
public final class WindowLayoutInfo {

    public final List displayFeatures;

    public WindowLayoutInfo(List displayFeatures) {
        this.displayFeatures = displayFeatures;
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An exact class check, so only WindowLayoutInfo objects with equal feature lists compare
        // equal.
        if (other == null || !WindowLayoutInfo.class.equals(other.getClass())) {
            return false;
        }
        WindowLayoutInfo that = (WindowLayoutInfo) other;

        return this.displayFeatures.equals(that.displayFeatures);
    }

    @Override
    public int hashCode() {
        // Uses the list's hash, in line with equals.
        return displayFeatures.hashCode();
    }

    @Override
    public String toString() {
        // Lists the features separated by ", " inside the WindowLayoutInfo{ DisplayFeatures[ ... ]
        // } wrapper.
        return IterableUtils.joinToString(displayFeatures, ", ", "WindowLayoutInfo{ DisplayFeatures[", "] }", null, 56);
    }



}
