package unnamed;

/**
 * A reference to a member, giving it as a reflected member and naming its type.
 */
public interface Provider2 extends Node {
    Node asNode();

    Object getTypeName();
}
