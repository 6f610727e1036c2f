package unnamed;

/**
 * Whether dispatching is on; it is switched off by a posted task.
 */
public final class Dispatcher {
    public boolean active = true;

    public void setActive(boolean active) {
        this.active = active;
    }
}
