/*
 * Resolves a request inside a suspending call and exposes its hook.
 */
package unnamed;

public interface Resolver {
    public Hook getHook();

    public Object resolve(Request request, ContinuationImpl continuation);
}
