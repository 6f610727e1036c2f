package unnamed;

/**
 * Integer key type built on IntKey.
 */
public final class SmallIntKey extends IntKey {
  public SmallIntKey(int i) {
    super(i);
  }
}
