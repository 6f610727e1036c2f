package unnamed;

public final class ReflectiveMember extends ReflectiveHolder implements MemberReference {

    @Override
    public final CallableMember asCallable() {
        RuntimeGlobals.instance.getClass();
        return this;
    }

    @Override
    public final Object getTypeName() {
        // Reports the simple class name of the held target rather than of this wrapper.
        return this.target.getClass().getSimpleName();
    }

    public ReflectiveMember(Object object, Class cls, String str, String str2) {
        super(object, cls, str, str2);
    }
}
