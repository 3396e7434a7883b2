package unnamed;

/**
 * What is known of the live connection to the quote server.
 */
public interface SessionInfo {
}
