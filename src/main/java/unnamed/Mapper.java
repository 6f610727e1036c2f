/*
 * Function type that maps one object to another.
 */
package unnamed;

public interface Mapper extends FunctionType {
  public abstract Object map(Object value);
}
