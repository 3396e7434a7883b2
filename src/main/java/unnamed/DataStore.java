package unnamed;

/**
 * The local store the application may hold (HexinApplication.setDataStore); DatabaseManager is
 * one.
 */
public interface DataStore {
}
