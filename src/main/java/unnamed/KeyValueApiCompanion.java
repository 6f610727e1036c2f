package unnamed;

public final class KeyValueApiCompanion {
    public static final KeyValueApiCompanion INSTANCE = new KeyValueApiCompanion();
    /**
     * The codec the store's channel speaks.
     */
    public final MessageCodec codec = new MessageCodec(0);
}
