package unnamed;

import java.io.InputStream;

/**
 * The little-endian reader under the name MobileDataProcessor uses.
 */
public class BinaryReader extends BinaryDataInput {

	public BinaryReader(InputStream in) {
		super(in);
	}
}
