package unnamed;

/**
 * The packed 8-byte value of PackedDecimal, read as a double.
 */
public class DoubleCodec extends PackedDecimal {

	public double toDouble() {
		return getValue();
	}
}
