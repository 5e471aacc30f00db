// Stand-in for the POS host: wraps a checked exception as unchecked.
package hr.taltalix.common;

public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static RuntimeException wrap(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
    }
}
