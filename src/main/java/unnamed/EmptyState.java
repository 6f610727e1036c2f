package unnamed;

/**
 * Never holds a handler list; getList always returns null. toString shows "Active" or "New".
 */
public final class EmptyState implements State {
  public final boolean active;

  public EmptyState(boolean active) {
    this.active = active;
  }

  @Override
  public final boolean isActive() {
    return active;
  }

  @Override
  public final NodeList getList() {
    return null;
  }

  @Override
  public final String toString() {
    return "Empty{" + (
       active ? "Active"
                           : "New") + '}';
  }
}
