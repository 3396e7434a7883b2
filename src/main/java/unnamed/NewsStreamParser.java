package unnamed;

import java.io.InputStream;

/**
 * Turns a news stream into NewsData; null when the stream cannot be read.
 */
public interface NewsStreamParser {
	NewsData parse(InputStream is);
}
