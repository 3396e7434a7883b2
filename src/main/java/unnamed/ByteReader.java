package unnamed;

import java.io.InputStream;

/**
 * The little-endian reader under the name the configuration records (EQNodeFactory) use.
 */
public class ByteReader extends BinaryDataInput {

	public ByteReader(InputStream in) {
		super(in);
	}
}
