package unnamed;

/**
 * Which store a call goes to: its file name, and whether it is the data store.
 */
public final class StoreOptions {
    public final String name;
    public final boolean flag;

    public StoreOptions(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }
}
