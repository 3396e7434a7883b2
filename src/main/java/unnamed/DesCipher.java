package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES in ECB mode without padding. The key is the first 8 bytes of the key given; data lengths
 * are multiples of 8 and are processed in place.
 */
public class DesCipher {
	private SecretKeySpec key;

	public DesCipher(byte[] key) {
		setKey(key);
	}

	public void setKey(byte[] key) {
		this.key = new SecretKeySpec(key, 0, 8, "DES");
	}

	public void process(byte[] data, int offset, int length, boolean encrypt) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
			cipher.doFinal(data, offset, length, data, offset);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void crypt(byte[] data, int length, boolean encrypt) {
		process(data, 0, length, encrypt);
	}
}
