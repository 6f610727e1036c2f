/*
 * A ChannelResult that carries the Throwable a channel closed with, which may be null; two Closed
 * values are equal when their causes are equal, and a null cause hashes to 0.
 */
package unnamed;

public final class Closed extends ChannelResult {
    public final Throwable cause;

    public Closed(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Closed) {
            Throwable other = ((Closed) obj).cause;
            if (Equality.areEqual(this.cause, other)) return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Throwable value = this.cause;
        if (value != null) return value.hashCode();
        return 0;
    }

    @Override
    public final String toString() {
        return "Closed(" + this.cause + ")";
    }
}
