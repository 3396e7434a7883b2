package unnamed;

/**
 * A decimal number packed in 8 bytes: the low 56 bits hold a signed mantissa, bits 56 to 59 the
 * number of decimal places, and bit 63 marks a missing value.
 */
public class PackedDecimal {
	private long mantissa;
	private int precision;
	private boolean empty;

	public void set(long raw) {
		mantissa = (raw << 8) >> 8;
		precision = (int) (raw >>> 56) & 0x0F;
		empty = raw < 0;
	}

	public boolean isEmpty() {
		return empty;
	}

	public int getPrecision() {
		return precision;
	}

	public double getValue() {
		double value = mantissa;
		for (int i = 0; i < precision; i++) {
			value /= 10;
		}
		return value;
	}
}
