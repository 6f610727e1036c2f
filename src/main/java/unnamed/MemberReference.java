package unnamed;

/**
 * A reference to a member, giving it as a reflected member and naming its type.
 */
public interface MemberReference extends CallableMember {
    CallableMember asCallable();

    Object getTypeName();
}
