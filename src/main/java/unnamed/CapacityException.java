package unnamed;

/**
 * Thrown when a registry has no room left.
 */
public class CapacityException extends Exception {
    public CapacityException(String message) {
        super(message);
    }
}
