/*
 * Wraps a message under construction: the constructor asks the default instance for a new mutable
 * instance, and build hands back that same object on every call.
 */
package unnamed;

/**
 * Builds a message of the default instance's type.
 */
public abstract class AbstractBuilder {
    public final GeneratedMessageLite defaultInstance;
    public final GeneratedMessageLite instance;

    protected AbstractBuilder(GeneratedMessageLite defaultInstance) {
        this.defaultInstance = defaultInstance;
        this.instance = defaultInstance.newMutableInstance();
    }

    public GeneratedMessageLite build() {
        return instance;
    }
}
