/*
 * Builder for a generated message, made from its default instance.
 */
package unnamed;

public final class MessageBuilder extends AbstractBuilder {
  public MessageBuilder(GeneratedMessageLite defaultInstance) {
    super(defaultInstance);
  }
}
