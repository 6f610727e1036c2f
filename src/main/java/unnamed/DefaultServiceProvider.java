package unnamed;

/**
 * The one provider the app bundles for its service lookup.
 */
public final class DefaultServiceProvider {
}
