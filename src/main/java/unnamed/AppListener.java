package unnamed;

/**
 * A party AndroidAppFrame keeps in its listener list: the main activity's controller or a page
 * client.
 */
public interface AppListener {
}
