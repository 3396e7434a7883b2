package unnamed;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key and PKCS#1 v1.5 padding. Data longer than one block is cut into pieces
 * of (modulus length - 11) bytes, each encrypted to one block.
 */
public class RsaCipher {
	private Key key;
	private int blockSize;

	public void init(boolean forEncryption, RsaKey modulus, RsaKey exponent) {
		try {
			key = KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(modulus.value, exponent.value));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		blockSize = (modulus.value.bitLength() + 7) / 8;
	}

	public byte[] encrypt(byte[] data, int offset, int length) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int chunk = blockSize - 11;
		for (int i = 0; i < length; i += chunk) {
			out.write(cipher.doFinal(data, offset + i, Math.min(chunk, length - i)));
		}
		return out.toByteArray();
	}
}
