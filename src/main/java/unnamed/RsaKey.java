package unnamed;

import java.math.BigInteger;

/**
 * One number of an RSA key (modulus or exponent) given as big-endian magnitude bytes.
 */
public class RsaKey {
	final BigInteger value;

	public RsaKey(int signum, byte[] magnitude) {
		value = new BigInteger(signum, magnitude);
	}

	public RsaKey(byte[] magnitude) {
		this(1, magnitude);
	}
}
