/*
 * Marker interface: a FlowCollector with no members of its own.
 */
package unnamed;

public interface Sink extends FlowCollector {}
