/*
 * A reflective member reference bound to a target object; asCallable returns the same instance,
 * and getTypeName reports the target's simple class name.
 */
package unnamed;

public final class ReflectiveMember extends ReflectiveHolder implements MemberReference {

    @Override
    public final CallableMember asCallable() {
        RuntimeGlobals.instance.getClass();
        return this;
    }

    @Override
    public final Object getTypeName() {
        return this.target.getClass().getSimpleName();
    }

    public ReflectiveMember(Object target, Class owner, String name, String signature) {
        super(target, owner, name, signature);
    }
}
