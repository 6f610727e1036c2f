package unnamed;

/**
 * A job's state: whether it is active, and its list of handlers if any.
 */
public interface State {
    boolean isActive();

    NodeList getList();
}
