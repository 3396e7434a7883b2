package unnamed;

/**
 * The application core AndroidAppFrame hands out (AppCore).
 */
public interface CoreProvider {
}
