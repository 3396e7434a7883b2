package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the application: the assets it ships (read only) and the files it writes itself.
 */
public interface FileStore {
	/** The text of the asset of that name, or null when absent. */
	String readText(String name);

	/** The text of the asset of that name, or null when absent. */
	String readFile(String name);

	/** The asset of that name, or null when absent. */
	InputStream openInput(String name);

	/** The asset of that name, or null when absent. */
	InputStream openStream(String name);

	/** The asset named by the number, as a little-endian reader, or null when absent. */
	ByteReader getRecord(int index);

	/** Appends to the application's own file of that name. */
	OutputStream openOutput(String name);

	/** Writes the application's own file of that name from the start. */
	OutputStream createOutput(String name);

	/** The text of the application's own file of that name, or null when absent. */
	String readCache(String name);

	/** The size in bytes of the application's own file, 0 when absent. */
	int getSize(String name);

	/** When the application's own file was last written, 0 when absent. */
	long getTimestamp(String name);
}
