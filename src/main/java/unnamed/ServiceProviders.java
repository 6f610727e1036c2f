package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

/**
 * Holds the service providers, made once when the class loads.
 */
public abstract class ServiceProviders {

  public static final List providers;

  static {
    Iterator iterator;
    try {
      iterator = Arrays.asList(new DefaultServiceProvider[] {new DefaultServiceProvider()}).iterator();
    } catch (Throwable e) {
      // A failure while building the provider array is reported as a ServiceConfigurationError.
      throw new ServiceConfigurationError(e.getMessage(), e);
    }
    iterator.getClass();
    KindIterable kindIterable = new KindIterable(2, iterator);
    // The one-shot sequence is copied into a list so the providers can be read more than once.
    providers = IterableUtils.toList(new OnceSequence(kindIterable));
  }
}
