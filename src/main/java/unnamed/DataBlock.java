package unnamed;

/**
 * The arrays of a packed push property (keys, values and type are FieldPacket's).
 */
public class DataBlock extends FieldPacket {
}
