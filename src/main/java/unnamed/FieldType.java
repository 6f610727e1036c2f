/*
 * The two kinds of type a map entry's key or value can have.
 */
package unnamed;

public enum FieldType {
    STRING,
    MESSAGE
}
